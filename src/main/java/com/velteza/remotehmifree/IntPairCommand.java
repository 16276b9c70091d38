package com.velteza.remotehmifree;

/**
 * Command callback taking a pair of ints.
 */
public interface IntPairCommand extends CommandBase {
	ResultCode onIntPair(int first, int second);
}
