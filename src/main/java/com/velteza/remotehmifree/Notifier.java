/*
 * Thin facade that creates one MessageDisplay from a Context and forwards each toast and dialog
 * call to it unchanged. Being in the same package lets it use MessageDisplay's protected
 * constructor.
 */
package com.velteza.remotehmifree;

import android.content.Context;

public class Notifier {

    protected MessageDisplay messenger;

    public Notifier(Context context) {
        messenger = new MessageDisplay(context);
    }

    public void showToast(ResultCode code){
        messenger.showToast(code);
    }

    public void showToast(ResultCode code, int gravity){
        messenger.showToast(code, gravity);
    }

    public void showToast(ResultCode code, int gravity, Object[] objects){
        messenger.showToast(code, gravity, objects);
    }

    public void showDialog(ResultCode code, String title){
        messenger.showDialog(code, title);
    }

    public void showDialog(String message, String title){
        messenger.showDialog(message, title);
    }
}
