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
     * Cancel moves the activity's step handler straight to step 6.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        controller.stepHandler.showDialogDelayed(6);
    }
}
