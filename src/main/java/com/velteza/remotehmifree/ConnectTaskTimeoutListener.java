/*
 * Feeds a timer's start and expiry into connectTimedOut on the DistributeActivity given at
 * construction. The listener holds no state of its own, so each run's outcome lives only in that
 * field.
 */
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
     * connectTimedOut is cleared on each start and set on timeout; nothing else happens here.
     */
    @Override
    public void onStart() {
        controller.connectTimedOut = false;
    }

    @Override
    public void onTimeout() {
        controller.connectTimedOut = true;
    }
}
