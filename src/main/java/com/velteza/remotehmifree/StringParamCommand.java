/*
 * Command callback taking a short position and a String, and returning a ResultCode.
 */
package com.velteza.remotehmifree;

public interface StringParamCommand extends CommandBase {
	ResultCode onString(short position, String data);
}
