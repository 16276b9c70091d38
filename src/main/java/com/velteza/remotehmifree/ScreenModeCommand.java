/*
 * Sends a request in group 2 with command id 18. When processed, it hands the request's sizeX to
 * the key listener registered under id 1001. process() returns STATUS_OK only when the registry,
 * that listener and the parameters are all present, and RECEIVE_COMMAND_CANNOT_SEND_EVENT
 * otherwise. After it the state machine moves to state 1.
 */
package com.velteza.remotehmifree;

/**
 * 表示色変更要求コマンド送信
 * [VBE(0x02) TC変更要求(0x12)]
 */
public class ScreenModeCommand extends SendCommandBase
                                implements RequestProcessor
                                            ,InternalCommandProvider{

    /**
     * コンストラクタ
     * @param context
     * @param commandInfo
     */
    public ScreenModeCommand(final ClientHolder context, Object commandInfo) {
        super(context, commandInfo);
        assert commandInfo instanceof SizePacket : "commandInfo is not ScreenModeRequest";
    }

    @Override
    public InternalCommandBase get() {
        return new InternalSimpleCommand(context);
    }

    @Override
    byte getGroup() {
        return 2;
    }

    @Override
    byte getCommandId() {
        return 18;
    }

    @Override
    public ResultCode process(ListenerRegistry reg) {
        ResultCode result;
        result = ResultCode.RECEIVE_COMMAND_CANNOT_SEND_EVENT;
        // The cast relies on id 1001 holding a KeyCommand, which is the id register() gives that
        // class.
        KeyCommand listener = (KeyCommand) findListener(reg);
        if (listener != null) {
            SizePacket param = ((SizePacket) this.params);
            if (param != null) {
                listener.onKey(param.sizeX);
                result = ResultCode.STATUS_OK;
            }
        }
        return result;
    }

    public CommandBase findListener(ListenerRegistry reg) {
        return (reg != null)? reg.getListener(getListenerId()) : null;
    }

    public int getListenerId() {
        return 1001;
    }

    @Override
    public int getNextState() {
        return 1;
    }

}
