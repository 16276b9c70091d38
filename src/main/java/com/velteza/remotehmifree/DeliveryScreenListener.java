package com.velteza.remotehmifree;

import android.util.Log;

final class DeliveryScreenListener implements DataCommand {
    final DistributeActivity activity;

    public DeliveryScreenListener(DistributeActivity activity) {
        this.activity = activity;
    }

    @Override
    public ResultCode onDeliveryScreen(int screenId, byte[] image) {
        Log.d("DDC", getClass().getSimpleName() + "DistributeActivity DELIVERY_SCREEN");
        // A null image or one of any length but 8 is replaced by a zeroed 8-byte array, so
        // deliveryData always holds exactly 8 bytes.
        if (image == null || image.length != 8) {
            this.activity.deliveryData = new byte[8];
        } else {
            this.activity.deliveryData = image;
        }
        this.activity.screenView.setImageBitmap(this.activity.connection.getScreenBitmap());
        this.activity.waitingTimer.reset();
        this.activity.screenView.invalidate();
        CommandSender sender = this.activity.connection.getCommandSender();
        // The screen response is sent only when a command sender exists; otherwise it is skipped.
        if (sender != null) {
            sender.sendResponse(screenId);
        }
        this.activity.statusView.update(ConnectionState.CONNECT);
        return ResultCode.STATUS_OK;
    }
}
