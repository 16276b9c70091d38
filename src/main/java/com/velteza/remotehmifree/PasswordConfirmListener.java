/*
 * Handles the confirm button of the password dialog by copying the typed password and remember
 * choice into the activity, then checking the password against applicationPassword. On a match
 * with timeSinceUpdate in range, it may rewrite the saved preferences, then opens
 * GPMobileMainActivity and finishes the activity. On a match outside that range it shows dialog 6.
 * A wrong password spends one attempt and shows dialog 4 while attempts remain, or dialog 2 once
 * they run out.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velteza.remotehmifree.support.LicenseGuard;

class PasswordConfirmListener implements android.content.DialogInterface.OnClickListener {
    private final EditText passwordInput;
    private final CheckBox rememberBox;
    final AppPasswordActivity activity;

    PasswordConfirmListener(AppPasswordActivity activity, EditText passwordInput, CheckBox rememberBox) {
        this.activity = activity;
        this.passwordInput = passwordInput;
        this.rememberBox = rememberBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LicenseGuard guard = LicenseGuard.getInstance();
        activity.enteredPassword = passwordInput.getText().toString();
        activity.rememberPassword = rememberBox.isChecked();
        boolean currentRemember = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        currentRemember = prefs.getBoolean("PasswordRemember", false);
        String storedPassword = prefs.getString("PasswordEntered","");
        // The saved password is stored as hex from LicenseGuard.encryptToHex with this same key
        // string, so decryptHex must use the same key.
        storedPassword = guard.decryptHex(storedPassword, "ZXCVBNM");
        if(activity.applicationPassword.compareTo(activity.enteredPassword)==0) {
            // Accepted only when timeSinceUpdate is at least 0 and below 7776000000; a negative
            // value also fails.
            if(activity.timeSinceUpdate<7776000000L && activity.timeSinceUpdate>=0L) {
                // 保存情報は更新
                if(currentRemember!=activity.rememberPassword || storedPassword!=activity.enteredPassword) {
                    if(activity.rememberPassword) {
                        SharedPreferences.Editor preferences = prefs.edit();
                        String encryptedPassword = guard.encryptToHex(activity.enteredPassword, "ZXCVBNM");
                        preferences.putString("PasswordEntered", encryptedPassword);
                        preferences.putBoolean("PasswordRemember",true);
                        // commit writes synchronously, so the saved values are stored before the
                        // next activity starts.
                        preferences.commit();
                    } else {
                        SharedPreferences.Editor preferences = prefs.edit();
                        preferences.putString("PasswordEntered","");
                        preferences.putBoolean("PasswordRemember",false);
                        preferences.commit();
                    }
                }
                Intent ex = new Intent(activity, GPMobileMainActivity.class);
                activity.startActivity(ex);
                activity.finish();
            } else {
                activity.stepHandler.showDialogDelayed(6);
            }
        } else {
            // The decrement comes before the test, so with one attempt left a wrong password drops
            // the count to 0 and shows dialog 2.
            --activity.remainingPasswordAttempts;
            if(activity.remainingPasswordAttempts>0){
                activity.stepHandler.showDialogDelayed(4);
            } else {
                activity.stepHandler.showDialogDelayed(2);
            }
        }
    }
}
