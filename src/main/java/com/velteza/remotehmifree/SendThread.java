/*
 * Runs a Looper thread whose Handler receives commands, which SendThreadCallback checks against
 * the state machine. Accepted commands have their packets written to the manager's connection
 * output stream. After each write attempt the thread posts follow-up commands back to the
 * manager's Handler. When no output stream exists it starts a timeout timer, and once timedOut is
 * set it posts an internal command with value 49 to the manager and quits. getHandler returns null
 * until run creates the handler, so commands can be queued only after the thread has started.
 */
package com.velteza.remotehmifree;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.velteza.remotehmifree.support.DelayedTimer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

/**
 * コマンド送信用スレッド / ライン
 */
class SendThread extends Thread {
    /**
     * The constructor's null check on the manager handler runs only when assertions are enabled
     * for CommunicationManager.
     */
    private static final boolean assertionsDisabled = !CommunicationManager.class.desiredAssertionStatus();
    final CommunicationManager manager;
    private final Handler.Callback callback = new SendThreadCallback(this);
    private Handler managerHandler;
    DelayedTimer timer = null;
    boolean timedOut = false;
    Handler workerHandler;

    public SendThread(CommunicationManager manager, Handler handler, int timeoutSeconds) {
        this.manager = manager;
        if(!assertionsDisabled && handler==null) {
            throw new AssertionError("SendThread:managerHandler==null");
        }
        managerHandler = handler;
        timer = new DelayedTimer(timeoutSeconds,new SendTimeoutListener(this));
    }

    final void send(SendCommandBase command) {
        if (command != null) {
            // A command whose execute does not return STATUS_OK is dropped, with no bytes written
            // and no follow-up posts.
            if(command.execute()==ResultCode.STATUS_OK) {
                byte[] buf = command.buildPacket();
                try {
                    Log.d("DDC",getClass().getSimpleName()+":sendCommand "+command.getClass().getSimpleName());
                    OutputStream stream = manager.connection.getOutputStream();
                    if(stream!=null) {
                        boolean use = true;
                        // While retrying, ScreenModeCommand bytes are not written, though the
                        // follow-up posts below still run for it.
                        if ((manager.stateMachine != null) && manager.stateMachine.isRetrying()) {
                            if(command instanceof ScreenModeCommand) {
                                use = false;
                            }
                        }
                        if(use) {
                            stream.write(buf, 0, buf.length);
                        }
                    } else {
                        // With no stream, this command's bytes are not kept; the timer is started
                        // once, and later calls only check timedOut.
                        if(!timer.isRunning()) {
                            timer.start();
                        }
                        if(timedOut) {
                            Log.d("DDC",getClass().getSimpleName()+":sendCommand timeout)");
                            Message.obtain(managerHandler, 0, new InternalShortCommand(Objects.requireNonNull(manager.clientHolder), (short) 49)).sendToTarget();
                            quitThread();
                        }
                    }
                } catch (IOException ex) {
                }

                // These posts run whether or not the bytes were written. The internal command (the
                // disconnect's connection close) goes first: the listener run by the command may
                // start a reconnect, whose new connection that close must not meet.
                if(command instanceof InternalCommandProvider) {
                    Message.obtain(managerHandler, 0, ((InternalCommandProvider) command).get()).sendToTarget();
                }
                if(command instanceof RequestProcessor) {
                    Message.obtain(managerHandler, 0, command).sendToTarget();
                }
            }
        }

        return;
    }

    public Handler getHandler() {
        return workerHandler;
    }

    public void quitThread() {
        Log.d("DDC",getClass().getSimpleName() + "： quitThread()");
        PayloadlessCommand quit = new PayloadlessCommand(Objects.requireNonNull(manager.clientHolder), null);
        // The quit command goes through the worker queue, so commands already queued are handled
        // first. The looper stops only if the current state accepts this command.
        Message.obtain(workerHandler, 0, quit).sendToTarget();

        if(timer!=null){
            timer.stop();
        }
    }

    @Override
    public void run() {
        Log.d("DDC", getClass().getSimpleName() + ": run() Start");
        Looper.prepare();
        workerHandler = new Handler(callback);
        Thread.yield();

        Looper.loop();
    }
}
