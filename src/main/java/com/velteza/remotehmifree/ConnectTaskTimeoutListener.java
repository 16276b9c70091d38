package com.velteza.remotehmifree;

import com.velteza.remotehmifree.support.TimerListener;

/*
 * タイマ状態通知用Callback
 */
class ConnectTaskTimeoutListener implements TimerListener {
    final DistributeActivity controller;

    // コンストラクタ
    ConnectTaskTimeoutListener(DistributeActivity controller) {
        this.controller = controller;
    }

    /**
     * stopRequested is cleared on each start and set on timeout; nothing else happens here.
     */
    @Override
    public void onStart() {
        controller.stopRequested = false;
    }

    @Override
    public void onTimeout() {
        controller.stopRequested = true;
    }
}
