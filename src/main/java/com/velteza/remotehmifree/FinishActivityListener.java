/*
 * Dialog button handler that finishes the main activity whichever button was pressed.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener
{
	final GPMobileMainActivity activity;

	FinishActivityListener(GPMobileMainActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton )
	{
		/* メインアクティビティを終了 */
		activity.finish();
	}
}
