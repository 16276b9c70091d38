package com.velteza.remotehmifree;

/**
 * 「表示中画面の通知リクエストコマンド」送信
 */
public class DeliveryScreenStatusCommand extends SendCommandBase {
    final private ClientHolder controller;

    /**
     * コンストラクタ
     * @param cntlr
     * @param commandInfo
     */
    public DeliveryScreenStatusCommand(final ClientHolder cntlr, Object commandInfo) {
        super(cntlr, commandInfo);
        this.controller = cntlr;
        // Command info must be a HeaderPacket; this assert is checked only when assertions are
        // enabled.
        assert commandInfo instanceof HeaderPacket : "commandInfo is not DeliverlyScreenStatus";
    }

    @Override
    byte getGroup() {
        // Common
        return 0;
    }

    @Override
    byte getCommandId() {
        return 0x31;
    }
}
