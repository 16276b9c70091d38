package com.velteza.remotehmifree;

/**
 * 表示モード変更結果通知送信
 * [Common(0x00) 表示モード変更結果通知(0x26)]
 */
public class ScreenModeResponseCommand extends SendCommandBase {

    /**
     * コンストラクタ
     * @param context
     * @param commandInfo
     */
    public ScreenModeResponseCommand(final ClientHolder context, Object commandInfo) {
        super(context, commandInfo);
        // Command info must be a SyncModePacket; this assert is checked only when assertions are
        // enabled.
        assert commandInfo instanceof SyncModePacket : "commandInfo is not ScreenModeRequest";
    }

    @Override
    byte getGroup() {
        return 0;
    }

    /**
     * 38 is 0x26, the command code named in the class comment.
     */
    @Override
    byte getCommandId() {
        return 38;
    }

}
