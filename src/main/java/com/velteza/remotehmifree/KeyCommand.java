package com.velteza.remotehmifree;

/**
 * Command callback taking one short reason, returning ResultCode.
 */
public interface KeyCommand extends CommandBase {
	ResultCode onKey(short reason);
}
