/*
 * Decodes a 6-byte little-endian record, a 4-byte int value followed by a 2-byte code, returning a
 * ResultCode instead of throwing.
 */
package com.velteza.remotehmifree;

import android.util.Log;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class SimplePacket
{
	final ProtocolConstants constants;

	int value;
	short code;

	SimplePacket(ProtocolConstants constants)
	{
		this.constants = constants;
	}

	public ResultCode parse(byte[] source){
		return parseFrom(source,0);
	}

	public ResultCode parseFrom(byte[] source, int offset)
	{
		ResultCode result = ResultCode.STATUS_OK;

		try
		{
			// Bytes after the first six are ignored. A 5-byte source sets value, then underflows
			// on code, so it returns the underflow result with value already changed.
			ByteBuffer b = ByteBuffer.wrap(source, offset, (source.length - offset) );
			b.order(ByteOrder.LITTLE_ENDIAN);

			value    = b.getInt ();
			code     = b.getShort ();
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
