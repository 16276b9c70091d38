/*
 * Four role assumptions: unknown, assumed server, assumed client, or none.
 */
package com.velteza.remotehmifree;

enum AssumeType {
    UNKNOWN,
    ASSUME_SERVER,
    ASSUME_CLIENT,
    NOASSUME,
}
