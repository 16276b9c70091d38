/*
 * Decodes an 8-byte little-endian status record into code and level and reports read failures
 * through the returned ResultCode.
 */
package com.velteza.remotehmifree;

import android.util.Log;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class StatusPacket {

    int code;
    short level;

    final ProtocolConstants protocol;

    StatusPacket(ProtocolConstants protocol){
        this.protocol = protocol;
    }

    public ResultCode parse (byte[] rawdata){
        return parse(rawdata, 0);
    }

    /**
     * If only 6 bytes follow offset, the first short lands in level before the second read
     * underflows, so level holds the first short while BUFFER_UNDER_FLOW is returned.
     */
    public ResultCode parse(byte[] rawdata, int offset){
        ResultCode result = ResultCode.STATUS_OK;
        try {
            ByteBuffer in = ByteBuffer.wrap(rawdata, offset, rawdata.length - offset);
            in.order(ByteOrder.LITTLE_ENDIAN);

            code = in.getInt();

            // two shorts are read; only the second one is kept
            level = in.getShort();
            level = in.getShort();

        }catch(BufferUnderflowException bue){
            Log.d("Protocol", "Buffer Underflow");
            result = ResultCode.RECEIVE_COMMAND_BUFFER_UNDER_FLOW;
        }catch(Exception e){
            result = ResultCode.RECEIVE_COMMAND_INVALID_PACKET;
        }
        return result;
    }
}
