/*
 * Passes each non-null ServerInfo found by a search to the activity's addFoundServer, and shows a
 * toast when the search found none. checkServerCount always returns STATUS_OK.
 */
package com.velteza.remotehmifree;

import android.content.Context;

class ServerSearchListener implements ServerRegistration {
	
	final ServerInfoActivity activity;
	
	ServerSearchListener(ServerInfoActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public ResultCode checkServerCount(Context context)
	{
		return ResultCode.STATUS_OK;
	}
	
	@Override
	public void showRegistrationResult(Context context, int size)
	{
		if (0 == size)
		{
			new Notifier(context).showToast(ResultCode.NOT_FOUND_ANY_SERVER);
		}
	}

	@Override
	public void registerServer(Context context, ServerInfo info)
	{
		if (null != info)
		{
			activity.addFoundServer(info);
		}				
	}
}
