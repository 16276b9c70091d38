/*
 * Button listener for MessageDisplay dialogs. onClick does nothing, so a press only triggers
 * AlertDialog's own dismissal.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;

class DialogCloseListener implements DialogInterface.OnClickListener {

    final MessageDisplay dialogHost;

    DialogCloseListener(MessageDisplay dialogHost) {
        this.dialogHost = dialogHost;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
