package com.velteza.remotehmifree;

/**
 * Command callback taking an int length and an int version.
 */
public interface IntPairCommand extends CommandBase {
	ResultCode onIntPair(int length, int version);
}
