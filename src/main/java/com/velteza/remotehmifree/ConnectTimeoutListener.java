/*
 * Copies a timer's lifecycle into CommunicationManager.connectTimedOut. Each start clears the
 * flag, so it reflects only the most recent timer run.
 */
package com.velteza.remotehmifree;

import com.velteza.remotehmifree.support.TimerListener;

class ConnectTimeoutListener implements TimerListener {
    final CommunicationManager manager;

    ConnectTimeoutListener(CommunicationManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStart() {
        manager.connectTimedOut = false;
    }

    @Override
    public void onTimeout() {
        manager.connectTimedOut = true;
    }
}
