/*
 * Dialog button handler that wipes the stored password preferences, the saved server list and the
 * thumbnail files, then schedules dialog 1.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class ResetPasswordClickListener implements DialogInterface.OnClickListener {

	final AppPasswordActivity activity;

	ResetPasswordClickListener(final AppPasswordActivity appPasswordActivity) {
		this.activity = appPasswordActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// commit writes the cleared values synchronously, before the server list is emptied and
		// saved.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString("ApplicationPassword", "");
		editor.putString("PasswordEntered", "");
		editor.putBoolean("PasswordRemember", false);

		// Remove settings info.
		editor.commit();

		// Remove servers info
		ServerInfoManager serverManager = ServerInfoManager.getInstance();
		serverManager.clear();
		serverManager.save(activity);

        // Remove thumbnails.
        String directoryPath = activity.getFilesDir().toString() + "/" + "thumbnails";
        // Removes only the files directly inside the thumbnails folder, then the folder itself.
        ServerListTransfer.deleteRecursive(directoryPath);				

        activity.stepHandler.showDialogDelayed(1);
	}
}
