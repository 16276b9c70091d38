/*
 * Blocks inserted text in the server-name field unless ServerInfo.validateName accepts it. Only
 * the inserted piece is checked, so each insertion is judged on its own characters and length.
 */
package com.velteza.remotehmifree;

import android.text.InputFilter;
import android.text.Spanned;

/**
 *  InputFilter (character limit) of the server name<br />
 */
public class ServerNameInputFilter implements InputFilter 
{
	final ServerInfoActivity activity;
	
	public ServerNameInputFilter(ServerInfoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		String name = source.toString();
		ResultCode rc = activity.serverInfo.validateName(name);
		if (ResultCode.STATUS_OK != rc)
		{
			return "";
		}
		else
		{
			return source;
		}
	}
}
