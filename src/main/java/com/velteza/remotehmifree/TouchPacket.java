/*
 * Encodes one touch event as a fixed 48-byte little-endian packet. Callers fill id, x, y, action
 * and the byte arrays; serialize writes them after a constant version and session header.
 */
package com.velteza.remotehmifree;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class TouchPacket implements Packet
{
	final ProtocolConstants constants;

	int id;
	private short version;

	byte[] reserved;
	private int sessionFlag;
	private int sessionId;

	short x;
	short y;

	short action;

	byte[] name;
	byte[] serial;
	byte[] extra;

	TouchPacket(ProtocolConstants constants)
	{
		this.constants = constants;
		// version, sessionFlag and sessionId are private and not changed after this, so every
		// header carries 1, 0 and 0.
		this.version   = 1;
		// serialize writes each array at its current length, so replacement arrays must keep these
		// lengths: 10, 2, 8 and 8. A longer one makes put throw BufferOverflowException.
		reserved       = new byte[10];
		sessionFlag    = 0;
		sessionId      = 0;

		name = new byte[2];
		serial = new byte[8];
		extra = new byte[8];
	}

	public int size()
	{
		return 48;
	}

	public byte[] serialize()
	{
		// 48 = 4 + 2 + 10 + 4 + 4 + 2 + 2 + 2 + 2 + 8 + 8, matching size().
		byte[] result = new byte[48];

		ByteBuffer b = ByteBuffer.wrap(result);
		b.order(ByteOrder.LITTLE_ENDIAN);

		// id is written as the caller set it; nothing here derives it.
		b.putInt( id );
		b.putShort( version );
		b.put( reserved, 0, reserved.length);
		b.putInt( sessionFlag );
		b.putInt( sessionId );
		// Coordinates are written as given, with no scaling here.
		b.putShort( x );
		b.putShort( y );
		b.putShort( action );
		b.put(name, 0, name.length);
		b.put( serial, 0, serial.length);
		b.put( extra, 0, extra.length);

		return result;
	}
}
