/*
 * Maps a received sync mode to the status icon. A value of 0 shows SYNC and any other value,
 * negatives included, shows ASYNC; the id argument is not read.
 */
package com.velteza.remotehmifree;

final class SyncModeListener implements SyncModeCommand {
    final DistributeActivity activity;

    public SyncModeListener(DistributeActivity activity) {
        this.activity = activity;
    }

    @Override
    public ResultCode onIntPair(int id, int syncMode) {
        if (syncMode == 0) {
            this.activity.statusIcons.setSyncMode(SyncMode.SYNC);
        } else {
            this.activity.statusIcons.setSyncMode(SyncMode.ASYNC);
        }
        return ResultCode.STATUS_OK;
    }
}
