/*
 * Callable that SocketConnection submits to an executor so that openSocket runs off the calling
 * thread. call returns the ResultCode that runConnect gets from openSocket.
 */
package com.velteza.remotehmifree;

import android.util.Log;

import java.util.concurrent.Callable;

class SocketConnectTask implements Callable {

    final SocketConnection connection;

    SocketConnectTask(SocketConnection connection) {
        this.connection = connection;
    }

    public ResultCode runConnect() {
        Log.d("DDC", getClass().getSimpleName() + ":run()");
        return connection.openSocket();
    }

    @Override
    public Object call() {
        return runConnect();
    }

}
