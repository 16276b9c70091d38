/*
 * A CommandBase with a single callback that receives the decoded connect reply fields and answers
 * with a ResultCode.
 */
package com.velteza.remotehmifree;

/**
 * Callback for the connect response: status, protocol version and screen size.
 */
public interface ConnectResponseCommand extends CommandBase {
	ResultCode onConnectResponse(short status, byte versionMajor, byte versionMinor, short screenWidth, short screenHeight);
}
