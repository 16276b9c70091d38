/*
 * Dialog button handler that checks a new password from two text fields. When it is strong and
 * both entries match, it saves the password and opens the main activity in place of this one.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.velteza.remotehmifree.support.LicenseGuard;

class SetPasswordClickListener implements DialogInterface.OnClickListener {

	final AppPasswordActivity activity;
	private final EditText passwordTextBox;
	private final EditText passwordConfirmTextBox;
	private final boolean isRemember;

	SetPasswordClickListener(final AppPasswordActivity appPasswordActivity, EditText passwordEditText,
			EditText passwordConfirmEditText, boolean remember) {
		this.activity = appPasswordActivity;
		this.passwordTextBox = passwordEditText;
		this.passwordConfirmTextBox = passwordConfirmEditText;
		this.isRemember = remember;
	}

	@Override
	public void onClick(DialogInterface dialog,  int which) {
		String newPassword = passwordTextBox.getText().toString();
		String confirmPassword = passwordConfirmTextBox.getText().toString();

		LicenseGuard guard = LicenseGuard.getInstance();
		// Strength is tested before the match, so a weak password shows dialog 7 or 5, depending
		// on the remember flag, even when the two entries differ.
		if (!guard.isStrongPassword(newPassword)) {
			activity.stepHandler.showDialogDelayed(isRemember ? 7 : 5);
		}
		else if (newPassword.compareTo(confirmPassword) != 0) {
			activity.stepHandler.showDialogDelayed(11);
		}
		else {
			guard.savePassword(newPassword, activity.getApplicationContext());
			
            Intent mapIntent = new Intent(activity, GPMobileMainActivity.class);
            activity.startActivity(mapIntent);
            activity.finish();
		}
	}
}
