/*
 * Attempt states shared by ConnectTask and the response handlers; ConnectOK, ConnectNG and
 * InputPassword end ConnectTask's wait loop.
 */
package com.velteza.remotehmifree;

enum RetryState
{
	NotRetry,
	NormalRetry,
	LastRetry,
	ConnectOK,
	ConnectNG,
	InputPassword
}
