/*
 * Turns ResultCode values and plain strings into toasts and alert dialogs that the user sees,
 * resolving each code's text through the stored Context. The ResultCode overloads only fetch the
 * message and pass it to the String versions.
 */
package com.velteza.remotehmifree;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

public class MessageDisplay {

    /**
     * Created on the first toast and reused afterwards, so a new message replaces the text of the
     * same toast.
     */
    protected Toast toast;
    protected Context context;

    protected MessageDisplay(Context context) {
        this.context = context;
    }

    public String getMessage(ResultCode code){
        return code.getMessage(context);
    }

    public String getMessage(ResultCode code, Object[] objects){
        return code.getFormattedMessage(context, objects);
    }

    public void showToast(ResultCode code, int gravity) {
        showToast(code.getMessage(context), gravity);
    }

    public void showToast(ResultCode code, int gravity, Object[] objects) {
        showToast(getMessage(code, objects), gravity);
    }

    public void showDialog(ResultCode code, String title) {
        showDialog(code.getMessage(context), title);
    }

    public void showToast(String message, int gravity) {
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        } else {
            toast.setText(message);
        }
        // Gravity is set again on every call because the one toast is shared by calls that ask for
        // different gravities.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public void showDialog(String message, String title) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.dialog_ok, new DialogCloseListener(this));

            dialog.create().show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public void showToast(ResultCode code) {
        showToast(code, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

}
