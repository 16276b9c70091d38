/*
 * Dialog click listener that switches the lock button to its unlock icon and turns scrolling off,
 * which lets ActivityTouchListener send touches to the remote screen.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;
import android.widget.ImageButton;

/**
 * DistributeActivity内リスナ
 * ダイアログボタン群（静的）
 * 画像スクロール・タッチ処理許可（スクロールモード・タッチモード）
 */
class UnlockListener implements DialogInterface.OnClickListener {
    private final DistributeActivity controller;

    UnlockListener(DistributeActivity controller){
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ImageButton toolButton = controller.findViewById(R.id.buttonLock);
        toolButton.setImageResource(R.drawable.ic_touch_unlock);
        controller.distributeView.setScrollEnable(false);
    }
}
