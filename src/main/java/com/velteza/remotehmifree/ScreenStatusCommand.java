/*
 * Sends a request in group 2 with command id 34 (0x22); the command info must be an IdPacket,
 * checked only when assertions are enabled.
 */
package com.velteza.remotehmifree;

/**
 * 表示中画面通知要求コマンド送信
 * [VBE(0x02) 表示中画面通知要求(0x22)]
 */
public class ScreenStatusCommand extends SendCommandBase {

    /**
     * コンストラクタ
     * @param context
     * @param commandInfo
     */
    public ScreenStatusCommand(final ClientHolder context, Object commandInfo) {
        super(context, commandInfo);
        assert commandInfo instanceof IdPacket : "commandInfo is not DeliverlyScreenStatus";
    }

    @Override
    byte getGroup() {
        return 2;
    }

    @Override
    byte getCommandId() {
        return 34;
    }

}
