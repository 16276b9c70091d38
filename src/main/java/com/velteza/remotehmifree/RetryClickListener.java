/*
 * Dialog button handler that keeps the activity open and shows dialog 10 after the 50 ms delay of
 * showDialogDelayed.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

	final AppPasswordActivity activity;

   	RetryClickListener(final AppPasswordActivity appPasswordActivity) {
		this.activity = appPasswordActivity;
	}

	@Override 
	public void onClick(DialogInterface dialog, int which) {
		// ここにはfinish()をつけんが
		activity.stepHandler.showDialogDelayed(10);
	}
}
