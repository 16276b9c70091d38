/*
 * Reads and writes a 4-byte little-endian pair of shorts, sizeX then sizeY, so parsing serialize's
 * output restores both values.
 */
package com.velteza.remotehmifree;

import android.util.Log;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class SizePacket implements Packet {
    /**
     * Signed, so wire values above 32767 read as negative; bytes 0xFF, 0xFF give -1.
     */
    short sizeX;
    short sizeY;

    final ProtocolConstants protocol;

    SizePacket(ProtocolConstants protocol) {
        this.protocol = protocol;
        sizeX = 0;
        sizeY = 0;
    }

    public ResultCode parse (byte[] rawdata){
        return parse(rawdata, 0);
    }

    /**
     * A short buffer returns BUFFER_UNDER_FLOW, and sizeX may already be replaced; a bad offset
     * returns INVALID_PACKET.
     */
    public ResultCode parse (byte[] rawData, int offset){
        ResultCode result = ResultCode.STATUS_OK;
        try {
            ByteBuffer in = ByteBuffer.wrap(rawData, offset, rawData.length - offset);
            in.order(ByteOrder.LITTLE_ENDIAN);

            sizeX = in.getShort();
            sizeY = in.getShort();

        }catch(BufferUnderflowException bue){
            Log.d("Protocol", "Buffer Underflow");
            result = ResultCode.RECEIVE_COMMAND_BUFFER_UNDER_FLOW;
        }catch(Exception e){
            result = ResultCode.RECEIVE_COMMAND_INVALID_PACKET;
        }
        return result;
    }

    @Override
    public byte[] serialize(){

        ByteBuffer in = ByteBuffer.wrap(new byte[size()]);
        in.order(ByteOrder.LITTLE_ENDIAN);
        // A value of 800 (0x0320) is written as 0x20, 0x03.
        in.putShort(this.sizeX);
        in.putShort(this.sizeY);

        return in.array();
    }

    @Override
    public int size(){
        return 4;
    }

}
