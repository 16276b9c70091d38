package com.velteza.remotehmifree;

/**
 * 「認証コマンド送信」
 */
public class AuthenticationCommand extends SendCommandBase {

    /**
     * コンストラクタ
     * @param context
     * @param commandInfo
     */
    public AuthenticationCommand(final ClientHolder context, Object commandInfo) {
        super(context, commandInfo);
        // Command info must be a ConnectPacket; this assert is checked only when assertions are
        // enabled.
        assert commandInfo instanceof ConnectPacket : "commandInfo is not AuthenticationRequest";
    }

    @Override
    byte getGroup() {
        // Common
        return 0;
    }

    @Override
    byte getCommandId() {
        return 0x13;
    }

    /**
     * Moves the state machine to state 2 instead of the default 10000 in Command.
     */
    @Override
    public int getNextState() {
        return 2;
    }

}
