/*
 * Marker subtype of IntPairCommand that adds nothing beyond onIntPair(int, int).
 */
package com.velteza.remotehmifree;

public interface SyncModeCommand extends IntPairCommand {
}
