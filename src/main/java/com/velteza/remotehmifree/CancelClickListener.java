package com.velteza.remotehmifree;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final AppPasswordActivity activity;
    CancelClickListener(AppPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.stepHandler.showDialogDelayed(111);
    }
}
