/*
 * Dialog button handler that leaves the activity open and shows dialog 3 after the 50 ms delay of
 * showDialogDelayed.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;

class ShowErrorClickListener implements DialogInterface.OnClickListener {

	final AppPasswordActivity activity;

	ShowErrorClickListener(final AppPasswordActivity appPasswordActivity) {
		this.activity = appPasswordActivity;
	}

	@Override 
	public void onClick(DialogInterface dialog, int which) { 
		// ここにはfinish()をつけない
		activity.stepHandler.showDialogDelayed(3);
	}
}
