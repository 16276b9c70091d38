/*
 * Limits what can be typed into an IP address field: each inserted piece of text is kept whole
 * only if it consists entirely of digits and dots; otherwise the whole insertion is dropped.
 */
package com.velteza.remotehmifree;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * InputFilter (character limit) of the IP address
 */
public class IpAddressInputFilter implements InputFilter 
{
	final ServerInfoActivity activity;
	
	public IpAddressInputFilter(ServerInfoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		String input = source.toString();					
		String pattern = "^[0-9\\.]+$";
		if (input.matches(pattern))
		{
			return source;
		}
		else
		{
			return "";
		}
	}
}
