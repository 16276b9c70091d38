/*
 * Keeps the ConnectTask it was built with and sends every click to that task's cancelConnect; the
 * dialog and the button id are not examined.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;

/**
 * Cancel button of the connecting dialog; aborts the connection and cancels the task.
 */
class ConnectCancelListener implements DialogInterface.OnClickListener
{
	final ConnectTask task;

	ConnectCancelListener(ConnectTask connectTask)
	{
		task = connectTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.cancelConnect();
	}
}
