package com.velteza.remotehmifree;

/**
 * Command callback taking one short reason, returning ResultCode.
 */
public interface ModeCommand extends CommandBase {
	ResultCode onMode(short reason);
}
