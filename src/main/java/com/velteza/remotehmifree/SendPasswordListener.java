/*
 * When the dialog button is pressed, reads the password field and the remember checkbox. The text
 * goes to the manager's current CommandSender, and the checkbox state is stored on the
 * DistributeActivity.
 */
package com.velteza.remotehmifree;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * DistributeActivity内リスナ
 * ダイアログボタン群(動的)
 * 「OK」ボタン push 時処理
 */
class SendPasswordListener implements DialogInterface.OnClickListener {
    private final DistributeActivity controller;
    private final EditText textField;
    private final CheckBox checkBox;

    SendPasswordListener(DistributeActivity controller,
                       EditText textField,  CheckBox checkBox){
        this.controller  = controller;
        this.textField = textField;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The password is sent even if empty, and rememberPassword is recorded even when there is no
        // sender and nothing is sent.
        String pass = textField.getText().toString();
        // The sender is fetched on each click rather than kept, so the one in use when the button
        // is pressed receives the password; null is handled below.
        CommandSender cs = controller.manager.getCommandSender();
        if (cs != null) {
            cs.sendPassword(pass);
        }
        // Read on every click, so the last press decides the stored remember choice.
        controller.rememberPassword = checkBox.isChecked();
    }
}
