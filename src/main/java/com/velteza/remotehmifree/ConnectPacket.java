/*
 * Builds the fixed 68-byte little-endian connect request from type and sequence shorts, an 8-byte
 * session id, a 32-byte secret passed through LicenseGuard.invertBytes, 16 reserved bytes, 6 bytes
 * of client info and a 2-byte checksum: 2+2+8+32+16+6+2 = 68.
 */
package com.velteza.remotehmifree;

import com.velteza.remotehmifree.support.LicenseGuard;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class ConnectPacket implements Packet
{
	final ProtocolConstants constants;

	short messageType;
	short sequence;
	byte[] sessionId;
	byte[] secret;
	byte[] reserved;
	byte[] clientInfo;
	byte[] checksum;

	ConnectPacket(ProtocolConstants constant)
	{
		this.constants = constant;

		sessionId  = new byte[8];
		secret     = new byte[32];
		reserved   = new byte[16];
		clientInfo = new byte[6];
		checksum   = new byte[2];
	}

	public byte[] serialize()
	{
		byte[] result = new byte[68];

		ByteBuffer b = ByteBuffer.wrap(result);
		b.order(ByteOrder.LITTLE_ENDIAN);

		// If invertBytes returns more than 32 bytes, or a field array is replaced by a longer one,
		// put overruns the 68-byte buffer and throws BufferOverflowException.
		byte[] encodedSecret = LicenseGuard.getInstance().invertBytes(this.secret);

		b.putShort(messageType);
		b.putShort(sequence);
		b.put(sessionId, 0, sessionId.length);
		b.put(encodedSecret, 0, encodedSecret.length);
		b.put(reserved, 0, reserved.length);
		b.put(clientInfo, 0, clientInfo.length);
		b.put(checksum, 0, checksum.length);

		return result;
	}

	/**
	 * Must stay equal to the length of the array serialize allocates.
	 */
	public int size(){
		return 68;
	}
}
