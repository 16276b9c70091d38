package com.velteza.remotehmifree;

import android.content.DialogInterface;

class CancelClickListener3 implements DialogInterface.OnClickListener {

	final AppPasswordActivity activity;

	CancelClickListener3(final AppPasswordActivity appPasswordActivity) {
		this.activity = appPasswordActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
