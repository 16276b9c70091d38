/*
 * Records policy acceptance when the dialog button is clicked: it saves AgreePolicy as true,
 * records the trial start on the activity, and then shows dialog 1. Using commit writes the flag
 * synchronously before the next dialog appears.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class PolicyAgreeListener implements DialogInterface.OnClickListener {
	final AppPasswordActivity activity;
	private final SharedPreferences.Editor editor;

	PolicyAgreeListener(AppPasswordActivity appPasswordActivity, SharedPreferences.Editor prefsEditor)
	{
		activity = appPasswordActivity;
		editor = prefsEditor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		editor.putBoolean("AgreePolicy", true);
		editor.commit();
		activity.recordTrialStart();
		activity.showDialog(1);
	}
}
