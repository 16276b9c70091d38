package com.velteza.remotehmifree;

/**
 * Each retry event resets the manager's receive timeout once more.
 */
public class StopListener implements RetryListener {
    final CommunicationManager manager;

    public StopListener(CommunicationManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRetry() {
        manager.resetReceiveTimeout();
    }
}
