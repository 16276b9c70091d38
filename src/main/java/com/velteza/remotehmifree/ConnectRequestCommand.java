package com.velteza.remotehmifree;

/**
 * 「接続リクエストコマンド」送信
 */
public class ConnectRequestCommand extends SendCommandBase
                                    implements InternalCommandProvider {
    final private ClientHolder controller;

    /**
     * コンストラクタ
     * @param cntlr
     * @param commandInfo
     */
    public ConnectRequestCommand(final ClientHolder cntlr, Object commandInfo) {
        super(cntlr, commandInfo);
        this.controller = cntlr;
        // Command info must be a ConfigPacket; this assert is checked only when assertions are
        // enabled.
        assert commandInfo instanceof ConfigPacket : "commandInfo is not ConnectRequest";
    }

    /**
     * Each call supplies a new InternalDefaultCommand bound to the same client holder.
     */
    @Override
    public InternalCommandBase get() {
        return new InternalDefaultCommand(controller);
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
