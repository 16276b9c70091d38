/*
 * Any click, whatever the button id, has the activity's stepHandler schedule dialog id 111 through
 * showDialogDelayed instead of showing it at once.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;

class NewPasswordRetryListener implements DialogInterface.OnClickListener {
    final AppPasswordActivity activity;
    NewPasswordRetryListener(AppPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.stepHandler.showDialogDelayed(111);
    }
}
