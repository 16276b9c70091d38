package com.velteza.remotehmifree;

/**
 * Command callback taking one short key ID, returning ResultCode.
 */
public interface KeyCommand extends CommandBase {
	ResultCode onKey(short keyId);
}
