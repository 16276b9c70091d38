/*
 * Handler callback that runs the Command carried in a message's obj and, on STATUS_OK, passes it
 * to the listener registry, to its own dispatch, or to both.
 */
package com.velteza.remotehmifree;

import android.os.Handler;
import android.os.Message;

class MessageHandler implements Handler.Callback {
    final CommunicationManager manager;

    MessageHandler(CommunicationManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if ((msg != null) && (msg.obj != null)) {
             // Any non-null obj must be a Command, or the cast throws.
             Command command = (Command)msg.obj;

             if (command != null) {
                if (command.execute() == ResultCode.STATUS_OK){
                    // A command of both kinds is processed first and then dispatched; a failed
                    // execute skips both.
                    if (command instanceof RequestProcessor) {
                        ((RequestProcessor) command).process(manager.listenerRegistry);
                    }
                    if (command instanceof InternalCommandBase) {
                        ((InternalCommandBase) command).dispatch();
                    }
                }
             }
        }
        
        // Returning false lets the Handler's own handleMessage run afterwards as well.
        return false;
    }
}
