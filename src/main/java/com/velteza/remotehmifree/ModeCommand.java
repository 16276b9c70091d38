package com.velteza.remotehmifree;

/**
 * Command callback taking one short sizeX value, returning ResultCode.
 */
public interface ModeCommand extends CommandBase {
	ResultCode onMode(short sizeX);
}
