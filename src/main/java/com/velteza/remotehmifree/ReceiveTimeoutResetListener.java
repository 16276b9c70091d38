/*
 * Holds only the manager reference, so repeated retries call resetReceiveTimeout repeatedly, with
 * nothing counted or limited here.
 */
package com.velteza.remotehmifree;

/**
 * Each retry event resets the manager's receive timeout once more.
 */
public class ReceiveTimeoutResetListener implements RetryListener {
    final CommunicationManager manager;

    public ReceiveTimeoutResetListener(CommunicationManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRetry() {
        manager.resetReceiveTimeout();
    }
}
