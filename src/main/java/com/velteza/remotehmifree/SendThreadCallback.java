package com.velteza.remotehmifree;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class SendThreadCallback implements Handler.Callback {
    final SendThread sendThread;

    SendThreadCallback(SendThread thread) {
        sendThread = thread;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Commands the state machine rejects are dropped with no state change.
        if (msg != null && msg.obj != null) {
            /* キューからコマンドを取得 */
            SendCommandBase command = (SendCommandBase) msg.obj;
            if ((command != null) && ((sendThread.manager.stateMachine != null) && sendThread.manager.stateMachine.accepts(command))) {
                // The quit command stops the looper instead of being sent; the state still changes
                // to its next state.
                if (command instanceof PayloadlessCommand) {
                    Log.d("DDC", getClass().getSimpleName() + ":handleMessage quit)");
                    Looper.myLooper().quit();
                } else {
                    sendThread.send(command);
                }
                if(sendThread.manager.stateMachine!=null){
                    // State advances after sending, by the command's next state; 10000 leaves it
                    // unchanged.
                    sendThread.manager.stateMachine.changeState(command.getNextState());
                }
            }
        }
        return false;
    }
}
