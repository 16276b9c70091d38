/*
 * Connects a timer to the SendThread given at construction. The thread's timedOut field is the
 * only state written, and the listener keeps none of its own.
 */
package com.velteza.remotehmifree;

import com.velteza.remotehmifree.support.TimerListener;

class SendTimeoutListener implements TimerListener {
    final SendThread sendThread;

    SendTimeoutListener(SendThread sendThread) {
        this.sendThread = sendThread;
    }

    @Override
    public void onStart() {
        // Timer start clears timedOut; expiry sets it for the next send without a stream.
        sendThread.timedOut = false;
    }

    @Override
    public void onTimeout() {
        sendThread.timedOut = true;
    }
}
