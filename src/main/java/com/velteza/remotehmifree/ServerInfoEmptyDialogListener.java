/*
 * Dialog button handler with an empty onClick, so pressing the button just lets the dialog dismiss
 * as usual.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;

class ServerInfoEmptyDialogListener implements DialogInterface.OnClickListener {

	final ServerInfoActivity activity;
	
	ServerInfoEmptyDialogListener(ServerInfoActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
