/*
 * Decodes an 8-byte acknowledgement into ackId and ackStatus. Callers should read those fields
 * only after parse returns STATUS_OK, because a failed parse can leave them partly updated.
 */
package com.velteza.remotehmifree;

import android.util.Log;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Two little-endian ints, ackId then ackStatus, 8 bytes from offset.
 */
class AckPairPacket {

    int ackId;
    int ackStatus;

    final ProtocolConstants protocol;

    AckPairPacket(ProtocolConstants protocol) {
        this.protocol = protocol;
    }

    /**
     * Same as parse(rawdata, 0), so the pair must sit at the very start of the array.
     */
    public ResultCode parse (byte[] rawdata){
        return parse(rawdata, 0);
    }

    /**
     * Errors come back as a result code, never as an exception. ackStatus is stored raw and not
     * interpreted here.
     */
    public ResultCode parse(byte[] rawData, int offset){
        ResultCode result = ResultCode.STATUS_OK;
        try {
            // The position starts at offset and the limit is the array end, so trailing bytes are
            // ignored; e.g. offset 4 on a 12-byte array reads bytes 4 to 11.
            ByteBuffer in = ByteBuffer.wrap(rawData, offset, rawData.length - offset);
            in.order(ByteOrder.LITTLE_ENDIAN);

            ackId = in.getInt();
            // If only 4 bytes remain, ackId has already been set when this throws, and ackStatus
            // keeps its previous value.
            ackStatus = in.getInt();

        }catch(BufferUnderflowException bue){
            Log.d("Protocol", "Buffer Underflow");
            result = ResultCode.RECEIVE_COMMAND_BUFFER_UNDER_FLOW;
        }catch(Exception e){
            result = ResultCode.RECEIVE_COMMAND_INVALID_PACKET;
        }
        return result;
    }


}
