/*
 * Redraws the activity's distributeView for every non-null message and returns false, so the
 * Handler's own handleMessage() also runs.
 */
package com.velteza.remotehmifree;

import android.os.Handler;
import android.os.Message;

class InvalidateHandler implements Handler.Callback {
    private final DistributeActivity controller;

    InvalidateHandler(DistributeActivity controller){
        this.controller = controller;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg != null) {
            controller.distributeView.invalidate();
        }
        return false;
    }
}
