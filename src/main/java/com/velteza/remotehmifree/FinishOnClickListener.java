/*
 * Dialog button handler whose only action is to finish the activity passed to its constructor.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

	final AppPasswordActivity activity;

   	FinishOnClickListener(final AppPasswordActivity appPasswordActivity) {
		this.activity = appPasswordActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// ここにはfinish()をつける
		activity.finish();
	}
}
