/*
 * Holds shared protocol byte constants: an 8-byte signature and a 32-byte array left zero-filled
 * by Java's default.
 */
package com.velteza.remotehmifree;

public class ProtocolConstants
{
	public static final byte[] signature = new byte[] {
		0x50, 0x52, 0x48, 0x4D, 0x49, 0x30, 0x30, 0x31 // PRHMI001
	};

	public static final byte[] zeroPadding = new byte[32];
}
