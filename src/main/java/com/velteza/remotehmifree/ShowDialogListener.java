/*
 * Dialog click listener that shows the activity's dialog with id 32768, whichever button was
 * pressed.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;

/**
 * DistributeActivity内リスナ
 * ダイアログボタン群(動的)
 * 「OK」ボタン push 時処理
 */
class ShowDialogListener implements DialogInterface.OnClickListener {
    private final DistributeActivity controller;

    ShowDialogListener(DistributeActivity controller){
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        controller.showDialog(32768);
    }
}
