/*
 * Reads framed commands from the connection's input stream on its own thread and turns them into
 * command objects posted to a handler. run() loops over receiveCommand(), which reads a 32-byte
 * header and a body through a ReplayInputStream, builds a command from the group and command id,
 * and, if the state machine accepts it, posts it and advances the state. On a socket timeout the
 * bytes read so far go back into the replay stream for the next attempt. Fatal results post a
 * close command and stop the loop through quitThread(). The timer, timedOut and suppressTimer
 * fields are shared between the loop and each read attempt.
 */
package com.velteza.remotehmifree;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velteza.remotehmifree.support.DelayedTimer;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Objects;

class TcpReceiveThread extends Thread {
    final CommunicationManager manager;
    /**
     * Set by quitThread(); run() checks it only at the top of each iteration, so a read already in
     * progress finishes first.
     */
    private boolean quit = false;
    /**
     * Closed and set to null by quitThread() once close succeeds.
     */
    ReplayInputStream replayStream = null;
    DelayedTimer timer = null;
    /**
     * Both read loops stop as soon as this is true, and a socket timeout with it set is reported
     * as RECEIVE_COMMAND_TIMEOUT instead of a socket timeout code.
     */
    boolean timedOut = false;
    /**
     * One-shot flag: when set, the next armTimer() skips timer.start() and then clears it.
     */
    boolean suppressTimer = false;
    private Handler handler;

    public TcpReceiveThread(CommunicationManager manager, Handler handler, int receiveTimeout) {
        this.manager = manager;
        assert handler != null : "ReceiveThread ManagerHandler is null";
        this.handler = handler;
        quit = false;
        replayStream = new ReplayInputStream(this);
        timer = new DelayedTimer(receiveTimeout, new ReceiveTimeoutListener(this));
    }

    /**
     * Maps a fatal result to the short close reason sent to the handler: signature, packet or
     * header faults give 50, a receive timeout gives 49, anything else gives 1.
     */
    private short toCloseReason(ResultCode resultCode) {
        return (short) (switch (resultCode) {
            case RECEIVE_COMMAND_WRONG_SIGNATURE, RECEIVE_COMMAND_INVALID_PACKET, RECEIVE_COMMAND_INVALID_HEADER_PACKET -> 50;
            case RECEIVE_COMMAND_TIMEOUT -> 49;
            default -> 1;
        });
    }

    // Errors after which the connection is kept open
    private boolean isIgnorableError(ResultCode resultCode) {
        return switch (resultCode) {
            case RECEIVE_COMMAND_PACKET_TOO_LARGE,
                 RECEIVE_COMMAND_WRONG_IMAGEDATA -> true;
            default -> false;
        };
    }

    // Starts the timer unless it was suppressed once
    private void armTimer() {
        // Exceptions from starting the timer are swallowed, and the finally block clears the flag
        // whether or not the timer started, so a suppression covers a single attempt.
        try {
            if (timer != null && !suppressTimer) {
                timer.start();
            }
        } catch (Exception unused) {
        } finally {
            suppressTimer = false;
        }
    }

    public void quitThread() {
        Log.d("DDC", getClass().getSimpleName() + ": quitThread()");
        // Setting quit first lets run() return on its next pass even if closing the stream throws.
        quit = true;
        if (replayStream != null) {
            try {
                replayStream.close();
                replayStream = null;
            } catch (IOException unused) {
            }
        }
        if (timer != null) {
            timer.stop();
        }
    }

    /**
     * Picks the command class from group 17 or 18 and the command id; any other pair returns null.
     * A null clientHolder makes requireNonNull throw, which receiveCommand() reports as
     * RECEIVE_COMMAND_UNEXPECTED_ERROR.
     */
    public ReceiveCommandBase createCommand(int group, int commandId, byte[] body) {
        ReceiveCommandBase receiveCommandBase = null;
        Log.d("Protocol", "execCommand " + group + "," + commandId);
        switch (group) {
            case 17: {
                switch (commandId) {
                    case 17:
                        receiveCommandBase = new ReceiveConnectResponse(Objects.requireNonNull(manager.clientHolder), body);
                        // Only this case and image data (group 18, id 33) call onReceive here,
                        // this one with null and the image command with the body.
                        receiveCommandBase.onReceive(null);
                        break;
                    case 19: {
                        receiveCommandBase = new ReceiveStateCommand(Objects.requireNonNull(manager.clientHolder), body);
                        break;
                    }
                    case 35: {
                        receiveCommandBase = new ReceiveSimplePacketCommand(Objects.requireNonNull(manager.clientHolder), body);
                        break;
                    }
                    case 38: {
                        receiveCommandBase = new ReceiveStatusCommand(Objects.requireNonNull(manager.clientHolder), body);
                        break;
                    }
                    case 49:
                        receiveCommandBase = new ReceiveSimplePacketCommand(Objects.requireNonNull(manager.clientHolder), body);
                        break;

                }
                break;
            }
            case 18: {
                switch (commandId) {
                    case 18: {
                        receiveCommandBase = new ReceiveAckCommand(Objects.requireNonNull(manager.clientHolder), body);
                        break;
                    }
                    case 20: {
                        receiveCommandBase = new ReceiveEventCommand(Objects.requireNonNull(manager.clientHolder), body);
                        break;
                    }
                    case 33: {
                        receiveCommandBase = new ReceiveImageCommand(Objects.requireNonNull(manager.clientHolder), body);
                        receiveCommandBase.onReceive(body);
                        break;
                    }
                    case 36: {
                        receiveCommandBase = new ReceivePairCommand(Objects.requireNonNull(manager.clientHolder), body);
                        break;
                    }
                    case 39: {
                        receiveCommandBase = new ReceiveAckPairCommand(Objects.requireNonNull(manager.clientHolder), body);
                        break;
                    }

                }
                break;
            }
        }
        return receiveCommandBase;
    }

    /**
     * Unlike armTimer(), this starts the timer regardless of suppressTimer.
     */
    public void startTimer() {
        if (timer != null) {
            timer.start();
        }
    }

    @Override
    public void run() {
        manager.connected = true;
        suppressTimer = false;
        Log.d("DDC", getClass().getSimpleName() + ": run() Start");
        ResultCode r = ResultCode.STATUS_OK;
        boolean flag = false;
        do {
            if (quit) {
                Log.d("DDC", getClass().getSimpleName() + ": run() finish");
                suppressTimer = false;
                return;
            }
            try {
                r = receiveCommand();
                flag = false;
                // A receive timeout is tolerated only while the state machine is in its waiting
                // state; otherwise it stays fatal and closes with reason 49.
                if (r == ResultCode.RECEIVE_COMMAND_TIMEOUT && manager.stateMachine != null) {
                    if ((manager.stateMachine).isWaitingState()) {
                        r = ResultCode.STATUS_OK;
                    }
                }

                // A plain socket timeout never ends the connection; outside the waiting state the
                // next attempt skips timer.start().
                if (r == ResultCode.RECEIVE_COMMAND_SOCKET_TIMEOUT) {
                    if ((manager.stateMachine) != null && !(manager.stateMachine).isWaitingState()) {
                        suppressTimer = true;
                    }
                    r = ResultCode.STATUS_OK;
                }
                if (r == ResultCode.RECEIVE_COMMAND_SOCKET_TIMEOUT_WITH_SOMETHING_TO_READ) {
                    r = ResultCode.STATUS_OK;
                }
                // A command the state machine did not accept is dropped without closing, and the
                // next attempt skips timer.start().
                if (r == ResultCode.RECEIVE_COMMAND_MISNACH_STATE) {
                    suppressTimer = true;
                    r = ResultCode.STATUS_OK;
                }

                // PACKET_TOO_LARGE and WRONG_IMAGEDATA get here unchanged but do not set the flag,
                // so the loop continues.
                if (r != ResultCode.STATUS_OK && !isIgnorableError(r)) {
                    flag = true;
                }
                Thread.yield();
            } catch (Exception exception) {
                // r keeps its last assigned value; when receiveCommand() itself threw, that is
                // STATUS_OK or an ignorable code, so the close reason is 1.
                flag = true;
                Log.d("DDC",
                        getClass().getSimpleName() + ":TCPReceiveThread run()\uff1a" +
                                exception.getClass().getSimpleName() + ": " + exception.getMessage());
            }
            if (flag) {
                short closeReason = toCloseReason(r);
                Log.d("DDC", getClass().getSimpleName() + ": " + "CloseConnection : " + closeReason + "  " + r.name());
                // The close command is sent with what 0, the same code used for received commands;
                // quitThread() then makes the next pass return.
                Message.obtain(handler, 0, new InternalShortCommand(Objects.requireNonNull(manager.clientHolder), Short.valueOf(closeReason))).sendToTarget();
                quitThread();
            }
        } while (true);
    }

    public ResultCode receiveCommand() {
        int headReadSize = 0, bodyReadSize = 0;
        byte[] data = null, packet = null;
        ResultCode result = ResultCode.STATUS_OK;
        boolean readTimeout = false;
        // A null stream is reported as a socket error, which run() treats as fatal with close
        // reason 1.
        InputStream inputStream = manager.connection.getInputStream();
        if (inputStream == null) {
            return ResultCode.RECEIVE_COMMAND_SOCKET_ERROR;
        }
        replayStream.setSource(inputStream);
        CommandHeader comHeaderData = new CommandHeader(Objects.requireNonNull(manager.protocolConstants));

        try {
            // タイマーの開始
            armTimer();

            // ヘッダーの読み込み
            data = new byte[32];
            // Only positive read counts advance the offset, so the loop runs until 32 bytes arrive
            // or timedOut is set; a socket timeout leaves it through the catch.
            while (headReadSize < 32 && !timedOut) {
                int rSize = replayStream.read(data, headReadSize, 32 - headReadSize);
                if (rSize > 0) {
                    headReadSize += rSize;
                }
            }

            // 取得データサイズ確認
            if (headReadSize < 32) {
                result = ResultCode.RECEIVE_COMMAND_TIMEOUT;
                return result;
            }

            Log.d("Protocol", "Receive Header");

            // ヘッダーの解析
            result = comHeaderData.parse(data);
            if (ResultCode.STATUS_OK != result) {
                return result;
            }

            // ボディの読み込み
            if (comHeaderData.dataLength > 0x200000) {
                Log.d("Protocol", "Data Size too Large");
                replayStream.skip(comHeaderData.dataLength);
                result = ResultCode.RECEIVE_COMMAND_PACKET_TOO_LARGE;
                return result;
            }
            // A dataLength of 0 gives an empty body and skips the read loop.
            packet = new byte[comHeaderData.dataLength];
            while (bodyReadSize < comHeaderData.dataLength && !timedOut) {
                int rSize = replayStream.read(packet, bodyReadSize, comHeaderData.dataLength - bodyReadSize);
                if (rSize > 0) {
                    bodyReadSize += rSize;
                }
            }

            // 取得データサイズ確認
            if (bodyReadSize < comHeaderData.dataLength) {
                result = ResultCode.RECEIVE_COMMAND_TIMEOUT;
                return result;
            }

            Log.d("Protocol", "Receive Data Part");

            // コマンド実行
            ReceiveCommandBase command = createCommand(comHeaderData.group, comHeaderData.commandId, packet);
            if (command != null) {
                Log.d("Protocol", "executeCommand result " + command.execute());
                // A non-OK execute result is returned as is; an OK one is posted only if the state
                // machine accepts the command, followed by its internal command when it provides
                // one, and only then does the state change.
                if ((result = command.execute()) != ResultCode.STATUS_OK) {
                    result = command.execute();
                } else if (manager.stateMachine != null && (manager.stateMachine).accepts(command)) {
                    Message.obtain(handler, 0, command).sendToTarget();
                    if (command instanceof InternalCommandProvider) {
                        Message.obtain(handler, 0, ((InternalCommandProvider) command).get()).sendToTarget();
                    }
                    (manager.stateMachine).changeState(command.getNextState());
                } else {
                    result = ResultCode.RECEIVE_COMMAND_MISNACH_STATE;
                }
            } else {
                // A group and command id pair with no matching command gives `null`, which ends the
                // connection with close reason 1.
                result = ResultCode.RECEIVE_COMMAND_INVALID;
            }
        } catch (SocketTimeoutException ste) {
            readTimeout = true;
            if ((headReadSize + bodyReadSize) > 0) {
                Log.d("Protocol", "SocketTimeoutException   headReadSize:" + headReadSize + " bodyReadSize:" + bodyReadSize);
            }

            // Both socket timeout codes become STATUS_OK in run(); the choice compares the replay
            // buffer size with the bytes read this attempt, so reading 32 header bytes and 10 body
            // bytes with 0 buffered gives SOCKET_TIMEOUT_WITH_SOMETHING_TO_READ.
            if (timedOut) {
                result = ResultCode.RECEIVE_COMMAND_TIMEOUT;
            } else {
                int buffered = replayStream.size();
                if (buffered < headReadSize + bodyReadSize) {
                    result = ResultCode.RECEIVE_COMMAND_SOCKET_TIMEOUT_WITH_SOMETHING_TO_READ;
                } else {
                    result = ResultCode.RECEIVE_COMMAND_SOCKET_TIMEOUT;
                }
            }
        } catch (Exception e) {
            Log.d("Protocol", "Exception in Receive Command : " + e.toString());
            result = ResultCode.RECEIVE_COMMAND_UNEXPECTED_ERROR;
        } finally {
            // The buffer is cleared on every exit, so after a timeout it holds only the bytes put
            // back below.
            replayStream.clearBuffer();
            // On a socket timeout the bytes read so far are handed back for the next attempt
            if (readTimeout) {
                boolean hasHead;
                if (data == null || headReadSize <= 0) {
                    hasHead = false;
                } else {
                    hasHead = true;
                }

                boolean hasBody;
                if (packet == null || bodyReadSize <= 0) {
                    hasBody = false;
                } else {
                    hasBody = true;
                }

                // A timeout after the full 32-byte header and 100 body bytes appends one 132-byte
                // array, header first; a timeout during the header appends only the header bytes
                // read, and nothing is appended if no bytes were read.
                if (hasHead && hasBody) {
                    byte[] temp = new byte[headReadSize + bodyReadSize];
                    System.arraycopy(data, 0, temp, 0, headReadSize);
                    System.arraycopy(packet, 0, temp, headReadSize, bodyReadSize);
                    replayStream.append(temp);
                } else if (hasHead) {
                    replayStream.append(data, headReadSize);
                } else if (hasBody) {
                    replayStream.append(packet, bodyReadSize);
                }
            }
        }
        return result;
    }
}
