/*
 * Decodes an 8-byte little-endian acknowledgement record (a type short, a sequence short, then
 * four data bytes) from a byte array into this object's fields. It reports a short or malformed
 * input as a ResultCode instead of throwing.
 */
package com.velteza.remotehmifree;

import android.util.Log;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class AckPacket
{
	final ProtocolConstants constants;

	short type;
	short sequence;
	byte[] data;

	AckPacket(ProtocolConstants constants)
	{
		this.constants = constants;

		data = new byte[4];
	}

	public ResultCode parse(byte[] source){
		return parseFrom(source,0);
	}

	public ResultCode parseFrom(byte[] source, int offset)
	{
		ResultCode result = ResultCode.STATUS_OK;

		try
		{
			// A negative offset or one past the end makes wrap throw IndexOutOfBoundsException,
			// and a null source throws NullPointerException; the generic catch turns both into an
			// invalid packet.
			ByteBuffer b = ByteBuffer.wrap(source, offset, (source.length - offset) );
			b.order(ByteOrder.LITTLE_ENDIAN);

			type = b.getShort();
			sequence = b.getShort();
			b.get(data, 0, data.length);
		}
		catch(BufferUnderflowException e)
		{ // メッセージが短い
			Log.d("Protocol", "Buffer Underflow");
			result = ResultCode.RECEIVE_COMMAND_BUFFER_UNDER_FLOW;
		}
		catch(Exception e)
		{ // 残りの例外はすべてパケット不正とする
			result = ResultCode.RECEIVE_COMMAND_INVALID_PACKET;
		}

		return result;
	}
}
