/*
 * Command callback taking one short status and returning a ResultCode.
 */
package com.velteza.remotehmifree;

public interface ShortParamCommand extends CommandBase {
	ResultCode onShortParam(short status);
}
