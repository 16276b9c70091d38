/*
 * Preference dialog for choosing a new password, with a new-password field and a confirm field. On
 * OK the password is saved through LicenseGuard only if it passes isStrongPassword and both fields
 * match exactly. Otherwise a toast explains the rejection and nothing is stored.
 */
package com.velteza.remotehmifree;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.velteza.remotehmifree.support.LicenseGuard;

public class PasswordPreference extends DialogPreference {
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private Context context;

	public PasswordPreference(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
	}

	public PasswordPreference(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		this.context = context;
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_set_newpassword, null);
		newPasswordEdit = view.findViewById(R.id.newPasswordEdit);
		confirmPasswordEdit = view.findViewById(R.id.confirmPasswordEdit);
	    return view;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			String newPassword = (newPasswordEdit.getText()).toString();
			String confirmPassword = (confirmPasswordEdit.getText()).toString();
			LicenseGuard lg = LicenseGuard.getInstance();
			if (!lg.isStrongPassword(newPassword)) {
				Toast.makeText(getContext(), R.string.mes_invalid_password, Toast.LENGTH_LONG).show();
			} else if (newPassword.compareTo(confirmPassword) != 0) {
				Toast.makeText(getContext(), R.string.mes_pass_not_match, Toast.LENGTH_LONG).show();
			} else {
				lg.savePassword(newPassword, context);
			}
		}
		super.onDialogClosed(positiveResult);
	}
}
