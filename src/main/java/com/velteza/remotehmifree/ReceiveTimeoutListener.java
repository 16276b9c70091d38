/*
 * Drives TcpReceiveThread.timedOut from a timer: false when the timer starts, true when it
 * expires. The thread object given at construction is the only state touched.
 */
package com.velteza.remotehmifree;

import com.velteza.remotehmifree.support.TimerListener;

class ReceiveTimeoutListener implements TimerListener {
    final TcpReceiveThread receiver;
    ReceiveTimeoutListener( TcpReceiveThread receiveThread)
    {
        receiver = receiveThread;
    }

    @Override
    public void onStart() {
        receiver.timedOut = false;
    }

    @Override
    public void onTimeout()
    {
        receiver.timedOut = true;
    }
}
