/*
 * Timer listener that drives the distribute view's waiting overlay. onStart hides it, and
 * onTimeout shows it and sends empty message 0 to the supplied handler. The controller starts in
 * the waiting state.
 */
package com.velteza.remotehmifree;

import android.os.Handler;

import com.velteza.remotehmifree.support.TimerListener;

public class WaitingScreenController implements TimerListener {
    final DistributeActivity activity;
    protected Handler handler;
    protected boolean waiting;

    public WaitingScreenController(DistributeActivity activity, Handler handler) {
        this.activity = activity;
        this.waiting = true;
        this.handler = handler;
    }

    @Override
    public void onStart() {
        this.waiting = false;
        this.activity.distributeView.setOverlayTextWaitingScreen(this.waiting);
    }

    /**
     * Changes only the flag, not the overlay, so isWaiting can disagree with what is shown until
     * the next onStart or onTimeout.
     */
    public void setWaiting(boolean on) {
        this.waiting = on;
    }

    @Override
    public void onTimeout() {
        this.waiting = true;
        this.activity.distributeView.setOverlayTextWaitingScreen(this.waiting);
        this.handler.sendEmptyMessage(0);
    }

    public boolean isWaiting() {
        return this.waiting;
    }
}
