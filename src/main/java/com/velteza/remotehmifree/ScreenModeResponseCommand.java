package com.velteza.remotehmifree;

/**
 * 表示モード変更結果通知送信
 * [Common(0x00) 表示モード変更結果通知(0x26)]
 */
public class ScreenModeResponseCommand extends SendCommandBase {
    final private ClientHolder controller;

    /**
     * コンストラクタ
     * @param cntlr
     * @param commandInfo
     */
    public ScreenModeResponseCommand(final ClientHolder cntlr, Object commandInfo) {
        super(cntlr, commandInfo);
        this.controller = cntlr;
        // Command info must be a TimestampPacket; this assert is checked only when assertions are
        // enabled.
        assert commandInfo instanceof TimestampPacket : "commandInfo is not ScreenModeRequest";
    }

    @Override
    byte getGroup() {
        // flagA
        return 0;
    }

    /**
     * 38 is 0x26, the command code named in the class comment.
     */
    @Override
    byte getCommandId() {
        // flagB
        return 38;
    }

}
