package com.velteza.remotehmifree;

/**
 * ペイロードを必要としないコマンド送信
 */
public class PayloadlessCommand extends SendCommandBase {
    final private ClientHolder controller;

    /**
     * コンストラクタ
     * @param cntlr
     * @param commandInfo
     */
    public PayloadlessCommand(final ClientHolder cntlr, Object commandInfo) {
        super(cntlr, commandInfo);
        this.controller = cntlr;
    }

    @Override
    byte getGroup() {
        // flagA
        return 2;
    }

    @Override
    byte getCommandId() {
        // flagB
        return 0;
    }

    /**
     * Always returns an empty body, whatever command info was given.
     */
    @Override
    byte[] buildPacket() {
        byte[] request = new byte[0];

        return request;
    }
}
