/*
 * Decodes a 16-byte little-endian response record into type and sequence shorts, an 8-byte session
 * id and a 4-byte payload. Failures are returned as a ResultCode instead of thrown.
 */
package com.velteza.remotehmifree;

import android.util.Log;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class ResponsePacket
{
	final ProtocolConstants constants;

	short type;
	short sequence;

	byte[] sessionId;
	byte[] payload;

	ResponsePacket(ProtocolConstants constants)
	{
		this.constants = constants;

		sessionId = new byte[8];

		payload = new byte[4];
	}

	public ResultCode parse(byte[] source)
	{
		return parseFrom(source, 0);
	}

	public ResultCode parseFrom(byte[] source, int offset)
	{
		ResultCode result = ResultCode.STATUS_OK;

		try
		{
			// A source shorter than offset+16 underflows partway. Fields read before that point
			// keep their new values, so the fields are only all consistent on STATUS_OK. A bad
			// offset or null source ends as an invalid packet.
			ByteBuffer b = ByteBuffer.wrap(source, offset, (source.length - offset) );
			b.order(ByteOrder.LITTLE_ENDIAN);

			type     = b.getShort();
			sequence = b.getShort();
			b.get(     sessionId, 0, sessionId.length);
			b.get(     payload,   0, payload.length);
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
