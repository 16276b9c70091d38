/*
 * SINGLE reports each found device at once; ALL gathers them into one list.
 */
package com.velteza.remotehmifree;

/**
 * HMI検索モード指定
 */
public enum SearchMode {
    ALL,
    SINGLE,
}
