package com.velteza.remotehmifree;

/**
 * Command callback taking a remaining count and a payload array.
 */
public interface DataCommand extends CommandBase {
	ResultCode onData(int remaining, byte[] payload);
}
