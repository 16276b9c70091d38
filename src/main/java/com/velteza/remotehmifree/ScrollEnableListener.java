/*
 * Dialog click listener that turns image scrolling on, which also makes ActivityTouchListener stop
 * sending touches.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;

/**
 * DistributeActivity内リスナ
 * 画像スクロール許可
 */
class ScrollEnableListener implements DialogInterface.OnClickListener {
    private final DistributeActivity controller;

    ScrollEnableListener(DistributeActivity controller){
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        controller.distributeView.setScrollEnable(true);
    }
}
