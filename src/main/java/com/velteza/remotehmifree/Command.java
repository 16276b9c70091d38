package com.velteza.remotehmifree;

/**
 * タスク単位となる仕事.
 */
public abstract class Command {
    final ClientHolder context;

    public Command(final ClientHolder context) {
        this.context = context;
    }

    /**
     * コマンドグループを参照する関数
     * @return 通信グループ
     */
    abstract byte getGroup();

    /**
     * コマンドIDを返す関数
     * @return コマンドID
     */
    abstract byte getCommandId();

    /**
     * コマンドを実行する関数
     */
    abstract ResultCode execute();

    /**
     * State the DDC state machine moves to after this command; 10000 keeps the current one.
     * @return next state
     */
    public int getNextState() {
        return 10000;
    }
}
