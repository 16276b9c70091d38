package com.velteza.remotehmifree;

import android.util.Log;

final class DeliveryScreenListener implements DataCommand {
    final DistributeActivity activity;

    public DeliveryScreenListener(DistributeActivity activity) {
        this.activity = activity;
    }

    @Override
    public ResultCode onData(int screenId, byte[] serial) {
        Log.d("DDC", getClass().getSimpleName() + "DistributeActivity DELIVERY_SCREEN");
        // A null serial or one of any length but 8 is replaced by a zeroed 8-byte array, so
        // buffer always holds exactly 8 bytes.
        if (serial == null || serial.length != 8) {
            this.activity.buffer = new byte[8];
        } else {
            this.activity.buffer = serial;
        }
        this.activity.distributeView.setImageBitmap(this.activity.manager.getBitmap());
        this.activity.responseTimer.start();
        this.activity.distributeView.invalidate();
        CommandSender sender = this.activity.manager.getCommandSender();
        // The screen response is sent only when a command sender exists; otherwise it is skipped.
        if (sender != null) {
            sender.sendScreenStatus(screenId);
        }
        this.activity.statusIcons.setConnectState(ConnectionState.CONNECT);
        return ResultCode.STATUS_OK;
    }
}
