/*
 * Dialog button handler for declining the policy. It writes AgreePolicy=false with a synchronous
 * commit, so the value is stored before the password activity is finished.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class SavePolicyDisagreeListener implements DialogInterface.OnClickListener {
	final AppPasswordActivity activity;
	private final SharedPreferences.Editor editor;

	SavePolicyDisagreeListener(AppPasswordActivity activity, SharedPreferences.Editor editor) {
		this.activity = activity;
		this.editor = editor;
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		editor.putBoolean("AgreePolicy", false);
		editor.commit();
		activity.finish();
	}
}
