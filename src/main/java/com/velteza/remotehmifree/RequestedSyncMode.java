/*
 * Names the two synchronisation modes a caller may request.
 */
package com.velteza.remotehmifree;

/**
 * Two constants; the ordinal of SYNC is 0 and of ASYNC is 1.
 */
enum RequestedSyncMode {
    SYNC,
    ASYNC
}
