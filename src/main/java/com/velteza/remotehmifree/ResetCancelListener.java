/*
 * Dialog handler that only calls finish on the AppPasswordActivity it was built with, whichever
 * button was pressed.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;

class ResetCancelListener implements DialogInterface.OnClickListener {

	final AppPasswordActivity activity;

	ResetCancelListener(final AppPasswordActivity appPasswordActivity) {
		this.activity = appPasswordActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
