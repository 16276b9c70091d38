/*
 * Sends a command in group 2 with id 0 and no payload, since buildPacket() returns a zero-length
 * array.
 */
package com.velteza.remotehmifree;

/**
 * ペイロードを必要としないコマンド送信
 */
public class PayloadlessCommand extends SendCommandBase {

    /**
     * コンストラクタ
     * @param context
     * @param commandInfo
     */
    public PayloadlessCommand(final ClientHolder context, Object commandInfo) {
        super(context, commandInfo);
    }

    @Override
    byte getGroup() {
        return 2;
    }

    @Override
    byte getCommandId() {
        return 0;
    }

    @Override
    byte[] buildPacket() {
        byte[] request = new byte[0];

        return request;
    }
}
