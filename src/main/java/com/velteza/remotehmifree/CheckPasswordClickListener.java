/*
 * Dialog button handler: when the remember flag passed at construction is set, it refreshes the
 * stored password timestamp and opens the main activity; in every case it finishes the activity.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;
import android.content.Intent;

import com.velteza.remotehmifree.support.LicenseGuard;

class CheckPasswordClickListener implements DialogInterface.OnClickListener {

	final AppPasswordActivity activity;
	private final boolean isRemember;

	CheckPasswordClickListener(final AppPasswordActivity appPasswordActivity, boolean remember) {
		this.activity = appPasswordActivity;
		this.isRemember = remember;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// ここにはfinish()をつける
		if (isRemember) {
			// The timestamp is refreshed before the main activity starts, and finish() removes
			// this screen so Back does not return to it.
			LicenseGuard.getInstance().updatePasswordTimestamp(activity.getApplicationContext());
			
            Intent mapIntent = new Intent(activity, GPMobileMainActivity.class);
            activity.startActivity(mapIntent);
            activity.finish();
		}
		else {
			activity.finish();
		}
	}
}
