/*
 * Link states; only CONNECT lets ActivityTouchListener forward touches.
 */
package com.velteza.remotehmifree;

enum ConnectionState {
    UNKNOWN,
    CONNECT,
    DISCONNECT,
}
