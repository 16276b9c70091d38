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
     * コマンドの優先度を返す
     * @return 優先度
     */
    public int getPriority() {
        return 10000;
    }
}
