/*
 * Sync states shown by the status icons; SyncModeListener only ever sets SYNC or ASYNC.
 */
package com.velteza.remotehmifree;

enum SyncMode {
    UNKNOWN,
    SYNC,
    ASYNC
}
