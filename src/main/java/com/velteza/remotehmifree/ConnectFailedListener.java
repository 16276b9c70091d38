/*
 * Dialog click listener that marks the retry state as a failed connection, pauses 200 ms, then
 * leaves the activity as the back key would.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;

/**
 * DistributeActivity内リスナ
 * ダイアログボタン群(動的)
 * 「Cancel」ボタン push 時処理
 */
class ConnectFailedListener implements DialogInterface.OnClickListener {
    private final DistributeActivity controller;

    ConnectFailedListener(DistributeActivity controller){
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 接続ミスのフラグを立ててActivity停止
        controller.retryState = RetryState.ConnectNG;
        // Any exception from the pause, such as an interruption, is ignored.
        try {
            Thread.sleep(200);
        } catch (Exception e) {}
        controller.onBackPressed();
    }
}
