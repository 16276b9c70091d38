/*
 * Turns touches on the remote screen view into touch commands while the activity is connected and
 * scrolling is off. On a press inside the image it sends a press in image coordinates, gives
 * optional beep and vibration feedback and marks the touch active. On release it sends a matching
 * release only for an active touch. The activity's touchActive flag is the shared state that pairs
 * each release with its press.
 */
package com.velteza.remotehmifree;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * DistributeActivity内リスナ
 * タッチ処理
 */
class ActivityTouchListener implements View.OnTouchListener {
    private final DistributeActivity controller;

    ActivityTouchListener(DistributeActivity controller){
        this.controller = controller;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        boolean result = false;
        // Touches are handled only when scrolling is disabled and the link is connected; otherwise
        // false is returned so the view can use the event itself, for example to scroll.
        if (!controller.distributeView.isScrollEnabled()
                && ConnectionState.CONNECT == controller.statusIcons.getConnectState()) {
            // The cast assumes this listener is attached to a ZoomableImageView.
            ZoomableImageView touchedView = (ZoomableImageView) v;
            //マルチチェックを避けるためビットマスクによる動作識別
            int action = e.getAction() & MotionEvent.ACTION_MASK;
            // Screen coordinates are mapped to image coordinates before the switch, so press and
            // release use the same mapping; the short casts below drop the fraction, e.g. 120.8
            // becomes 120.
            float imageX = touchedView.toImageX(e.getX());
            float imageY = touchedView.toImageY(e.getY());
            switch(action) {
                case MotionEvent.ACTION_DOWN :
                    // Cleared first so that a press outside the image, or while the waiting screen
                    // is up, leaves no active touch and the later release sends nothing.
                    controller.touchActive = false;
                    if (touchedView.isInsideImage(e.getX(), e.getY())
                            && !controller.waitingScreen.isWaiting()) {
                        // 【リアルVNCプロトコル】
                        CommandSender sender = controller.manager.getCommandSender();
                        if (sender != null) {
                            // Action code 1 is sent for the press and 2 for the release; with no
                            // command sender nothing is sent, but feedback and touch tracking
                            // still happen.
                            sender.sendTouch((short)imageX, (short)imageY, (short)1, controller.buffer);
                            Log.d("Touch", "ACTION_DOWN "+ imageX + "," +imageY);
                        }

                        // タップ通知（ブザー・バイブレーション）
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(controller);
                        // Beep and vibration (150 ms) each default to on when the preference has
                        // never been saved.
                        if(prefs.getBoolean("beep", true)){
                            controller.soundPool.play(controller.soundId, 1.0f, 1.0f, 1, 0, 1.0f);
                        }
                        if(prefs.getBoolean("vibration", true)) {
                            controller.vibrator.vibrate(150);
                        }

                        // タッチ処理の場合
                        controller.touchActive = true;
                        controller.distributeView.startTouch(e.getX(), e.getY());
                    }
                    break;

                //画面タッチ解除時処理
                case MotionEvent.ACTION_UP :
                    // touchActiveがtrueの場合のみリリース送信
                    if (controller.touchActive) {
                        CommandSender sender = controller.manager.getCommandSender();
                        // 【リアルVNCプロトコル】
                        if (sender != null) {
                            sender.sendTouch((short)imageX, (short)imageY, (short)2, controller.buffer);
                            Log.d("Touch", "ACTION_UP "+ imageX + "," +imageY);
                        }
                    }
                    // Reset on every release so the next press starts fresh.
                    controller.touchActive = false;
                    // The view commits its touch on every release, even when no press was
                    // recorded.
                    controller.distributeView.commitActiveTouch();
                    break;

                default :
                    break;
            }
            // Any event that got past the check is consumed, including moves and other actions
            // that do nothing here.
            result = true;
        }
        return result;
    }
}
