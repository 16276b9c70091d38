package com.velteza.remotehmifree;

import android.content.DialogInterface;

/**
 * AppPasswordActivity内キャンセルリスナ
 */
class AppPasswordCancelListener implements DialogInterface.OnClickListener {
    private final AppPasswordActivity controller;

    AppPasswordCancelListener(AppPasswordActivity controller){
        this.controller = controller;
    }

    /**
     * OK on the renew-fail dialog shows the password renewal dialog (id 6) again.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        controller.stepHandler.showDialogDelayed(6);
    }
}
