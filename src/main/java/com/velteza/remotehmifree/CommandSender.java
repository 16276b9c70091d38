/*
 * Builds protocol packets from caller values and the manager's protocolConstants, wraps each one
 * in a command bound to the manager's clientHolder, and queues it as a Message to the Handler
 * given through setHandler. The thread that owns that Handler does the actual writing. Each public
 * send method returns STATUS_OK once the message is queued, not once bytes reach the peer. Any
 * exception while building or queuing becomes SEND_COMMAND_UNEXPECTED_ERROR. sendConnectRequest
 * and sendScreenMode also set the state machine's retry flags, which decide whether later
 * screen-mode commands are written.
 */
package com.velteza.remotehmifree;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Objects;

public class CommandSender {
    /**
     * Target for queued commands, null until setHandler runs. A send before then makes
     * sendToTarget throw, which the callers report as SEND_COMMAND_UNEXPECTED_ERROR.
     */
    private Handler handler;
    final CommunicationManager manager;

    protected CommandSender(CommunicationManager manager) {
        this.manager = manager;
    }

    private ResultCode sendCommand(SendCommandBase command) {
        Log.d("DDC",getClass().getSimpleName()+":sendCommand "+command.getClass().getSimpleName());
        // what is 0 and obj is the command; the receiving callback casts obj back to
        // SendCommandBase.
        Message.obtain(handler, 0, command).sendToTarget();
        return ResultCode.STATUS_OK;
    }

    //  汎用コマンド送信
    //　画面切替状態の通達 (発行)
    public ResultCode sendScreenStatus(int status) {
        ResultCode result = ResultCode.STATUS_OK;
        try {
            Log.d("DDC", getClass().getSimpleName() + ":make DELIVERY_SCREEN_STATUS");
            IdPacket packet = new IdPacket(Objects.requireNonNull(manager.protocolConstants));
            packet.id = status;
            ScreenStatusCommand cmd =  new ScreenStatusCommand(Objects.requireNonNull(manager.clientHolder), packet);
            result = sendCommand(cmd);
        } catch (Exception e) {
            result = ResultCode.SEND_COMMAND_UNEXPECTED_ERROR;
        }

        return result;
    }

    // 送信先ハンドラの設定
    protected ResultCode setHandler(Handler handler) {
        this.handler = handler;
        return ResultCode.STATUS_OK;
    }

    //　接続要求の送信 (発行)
    public ResultCode sendConnectRequest(RequestedSyncMode mode, boolean supportRetry) {
        // Clears the stored exception first, so afterwards it holds only an error from this
        // attempt, set in the catch below.
        manager.clearException();
        ResultCode result = ResultCode.STATUS_OK;
        if(manager.stateMachine!=null) {
            // Retry support is recorded before the packet is built; setNowRetrying only takes
            // effect while this flag is true.
            manager.stateMachine.setSupportRetry(supportRetry);
        }
        try {
            ConfigPacket config = new ConfigPacket(Objects.requireNonNull(manager.protocolConstants));
            config.stride = 0;
            config.depth = 0;
            config.x = 0;
            config.width = 7;
            config.version = 1;
            config.flags = 0;
            // The low bits carry the requested mode's ordinal and bit 0x08 marks retry support;
            // for example, ordinal 2 with retry gives 2 | 8 = 10.
            config.y = (short) mode.ordinal();
            if (supportRetry) {
                config.y |= 0x08;
            }

            ConnectRequestCommand cmd = new ConnectRequestCommand( Objects.requireNonNull(manager.clientHolder), config);
            result = sendCommand(cmd);
        } catch(Exception ex) {
            // Only this send method records the exception in the manager; the others return just
            // the error code.
            manager.setException(ex);
            result = ResultCode.SEND_COMMAND_UNEXPECTED_ERROR;
        }
        return result;
    }

    //　認証応答の送信
    public ResultCode sendPassword(String password) {
        ResultCode result = ResultCode.STATUS_OK;

        try {
            // manager.digestAuth is not null-checked; a null helper throws here and the method
            // returns SEND_COMMAND_UNEXPECTED_ERROR.
            manager.digestAuth.setPassword(password);
            byte[] digest = manager.digestAuth.computeDigest();
            ConnectPacket message = new ConnectPacket(Objects.requireNonNull(manager.protocolConstants));
            message.messageType = 2;
            // The sequence carries the digest helper's status narrowed to short, and sessionId
            // carries the client nonce bytes that travel with the digest.
            message.sequence = (short)manager.digestAuth.getStatus();
            message.sessionId = manager.digestAuth.getClientNonceBytes();
            message.reserved = digest;

            AuthenticationCommand cmd =  new AuthenticationCommand(Objects.requireNonNull(manager.clientHolder), message);
            result = sendCommand(cmd);
        } catch(Exception ex) {
            result = ResultCode.SEND_COMMAND_UNEXPECTED_ERROR;
        }

        return result;
    }

    public ResultCode sendScreenMode(short modeX8) {
        ResultCode result = ResultCode.STATUS_OK;

        try {
            SizePacket modePacket = new SizePacket(Objects.requireNonNull(manager.protocolConstants));
            modePacket.sizeX = modeX8;
            // Mode 49 also asks the state machine to mark retrying, which it ignores unless retry
            // support is on. While retrying, SendThread.send skips writing ScreenModeCommand
            // bytes, this command included unless the flag is cleared before it is sent.
            if((modeX8==49) && (manager.stateMachine!=null)) {
                manager.stateMachine.setNowRetrying(true);
            }
            ScreenModeCommand cmd =  new ScreenModeCommand(Objects.requireNonNull(manager.clientHolder), modePacket);
            result = sendCommand(cmd);
        } catch(Exception ex) {
            result = ResultCode.SEND_COMMAND_UNEXPECTED_ERROR;
        }

        return result;
    }

    public ResultCode sendTouch(short x, short y, short action,byte[] serial) {
        ResultCode result = ResultCode.STATUS_OK;
        try {
            TouchPacket touchPacket = new TouchPacket(Objects.requireNonNull(manager.protocolConstants));
            // The id field takes the manager's next ID.
            touchPacket.id = manager.nextId();
            touchPacket.x = x;
            touchPacket.y = y;
            touchPacket.action = action;
            touchPacket.serial = serial;
            // The touch packet travels in a DeliveryScreenStatusCommand; the serial array
            // reference is stored as given.
            DeliveryScreenStatusCommand cmd=new DeliveryScreenStatusCommand( Objects.requireNonNull(manager.clientHolder), touchPacket);
            result = sendCommand(cmd);
        } catch(Exception ex) {
            result = ResultCode.SEND_COMMAND_UNEXPECTED_ERROR;
        }

        return result;
    }

    public ResultCode sendSyncModeChange(int syncMode) {
        ResultCode result = ResultCode.STATUS_OK;

        try {
            SyncModePacket message = new SyncModePacket(Objects.requireNonNull(manager.protocolConstants));
            // The id takes the manager's next ID; only the sync mode comes from the caller.
            message.id = manager.nextId();
            message.syncMode = syncMode;
            // Sync-mode changes go out as a ScreenModeResponseCommand.
            ScreenModeResponseCommand cmd =  new ScreenModeResponseCommand(Objects.requireNonNull(manager.clientHolder), message);
            result = sendCommand(cmd);
        } catch(Exception ex) {
            result = ResultCode.SEND_COMMAND_UNEXPECTED_ERROR;
        }

        return result;
    }
}
