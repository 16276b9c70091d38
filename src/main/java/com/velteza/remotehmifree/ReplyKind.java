package com.velteza.remotehmifree;

/**
 * HMI検索結果ステータス指定
 */
public enum ReplyKind {
    /** 完了返信 */
    COMPLETE,
    /** 途中返信 */
    CONTINUE,
    /** 中断 */
    ABORT,
    /** エラー */
    ERROR,
}
