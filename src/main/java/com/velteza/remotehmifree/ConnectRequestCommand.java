/*
 * Sends the connect request in the common group (0) with command id 0x11 and supplies an
 * InternalDefaultCommand through get(); the command info must be a ConfigPacket.
 */
package com.velteza.remotehmifree;

/**
 * 「接続リクエストコマンド」送信
 */
public class ConnectRequestCommand extends SendCommandBase
                                    implements InternalCommandProvider {

    /**
     * コンストラクタ
     * @param context
     * @param commandInfo
     */
    public ConnectRequestCommand(final ClientHolder context, Object commandInfo) {
        super(context, commandInfo);
        // Checked only when assertions are enabled.
        assert commandInfo instanceof ConfigPacket : "commandInfo is not ConnectRequest";
    }

    @Override
    public InternalCommandBase get() {
        return new InternalDefaultCommand(context);
    }

    @Override
    byte getGroup() {
        // Common
        return 0;
    }

    @Override
    byte getCommandId() {
        return 0x11;
    }

}
