/*
 * Dialog click listener that sends the activity back, as the back key would, whichever button was
 * pressed.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;

/**
 * DistributeActivity内リスナ
 * ダイアログボタン push 時に戻る処理
 */
class BackPressListener implements DialogInterface.OnClickListener {
    private final DistributeActivity controller;

    BackPressListener(DistributeActivity controller){
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        controller.onBackPressed();
    }
}
