package com.velteza.remotehmifree;

import com.velteza.remotehmifree.support.TimerListener;

/**
 * Timer callbacks driving the cancelled flag that connect polls: start clears it, timeout sets it.
 */
class SocketConnectTimeoutListener implements TimerListener {

    final SocketConnection connection;

    SocketConnectTimeoutListener(SocketConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onStart() {
        this.connection.cancelled = false;
    }

    @Override
    public void onTimeout() {
        this.connection.cancelled = true;
    }

}
