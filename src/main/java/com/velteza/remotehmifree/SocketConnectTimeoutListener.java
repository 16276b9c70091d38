/*
 * Links one timer to the SocketConnection given at construction. The connection's timedOut field
 * is the only state written, and each new timer start wipes an earlier expiry.
 */
package com.velteza.remotehmifree;

import com.velteza.remotehmifree.support.TimerListener;

/**
 * Timer callbacks driving the timedOut flag that connect polls: start clears it, timeout sets it.
 */
class SocketConnectTimeoutListener implements TimerListener {

    final SocketConnection connection;

    SocketConnectTimeoutListener(SocketConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onStart() {
        this.connection.timedOut = false;
    }

    @Override
    public void onTimeout() {
        this.connection.timedOut = true;
    }

}
