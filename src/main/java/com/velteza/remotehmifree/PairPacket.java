/*
 * Decodes two consecutive little-endian ints from a received buffer into valueA and valueB, 8
 * bytes in all.
 */
package com.velteza.remotehmifree;

import android.util.Log;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class PairPacket {

    int valueA;
    int valueB;

    final ProtocolConstants protocol;

    PairPacket(ProtocolConstants protocol) {
        this.protocol = protocol;
    }

    public ResultCode parse (byte[] rawdata){
        return parse(rawdata, 0);
    }

    /**
     * Returns a status instead of throwing. With fewer than 8 bytes after offset it gives
     * BUFFER_UNDER_FLOW, and valueA may already be updated; a bad offset gives INVALID_PACKET.
     */
    public ResultCode parse(byte[] rawData, int offset){
        ResultCode result = ResultCode.STATUS_OK;
        try {
            ByteBuffer in = ByteBuffer.wrap(rawData, offset, rawData.length - offset);
            in.order(ByteOrder.LITTLE_ENDIAN);

            valueA = in.getInt();
            valueB = in.getInt();

        }catch(BufferUnderflowException bue){
            Log.d("Protocol", "Buffer Underflow");
            result = ResultCode.RECEIVE_COMMAND_BUFFER_UNDER_FLOW;
        }catch(Exception e){
            result = ResultCode.RECEIVE_COMMAND_INVALID_PACKET;
        }
        return result;
    }


}
