package com.velteza.remotehmifree;

/**
 * 「表示中画面の通知リクエストコマンド」送信
 */
public class DeliveryScreenStatusCommand extends SendCommandBase {

    /**
     * コンストラクタ
     * @param context
     * @param commandInfo
     */
    public DeliveryScreenStatusCommand(final ClientHolder context, Object commandInfo) {
        super(context, commandInfo);
        // Command info must be a TouchPacket; this assert is checked only when assertions are
        // enabled.
        assert commandInfo instanceof TouchPacket : "commandInfo is not DeliverlyScreenStatus";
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
