/*
 * Decodes a 28-byte little-endian device record from a received buffer into its fields. The class
 * does not implement Packet and has no serialize. Fields are read in declaration order: two ints,
 * two shorts, an int, then 8 serial bytes and 4 address bytes.
 */
package com.velteza.remotehmifree;

import android.util.Log;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class DeviceInfoPacket {

    int sessionId;
    int blockCount;
    short width;
    short height;
    int firstBlockOffset;
    byte[] serial;
    byte[] address;

    final ProtocolConstants protocol;

    DeviceInfoPacket(ProtocolConstants protocol) {
        this.protocol = protocol;
        serial = new byte[8];
        address = new byte[4];
    }

    public ResultCode parse (byte[] rawdata){
        return parse(rawdata, 0);
    }


    /**
     * Errors come back as the returned code rather than as exceptions. An underflow keeps the
     * fields already read and returns BUFFER_UNDER_FLOW, while a bad offset gives INVALID_PACKET.
     */
    public ResultCode parse(byte[] rawdata, int offset){
        ResultCode result = ResultCode.STATUS_OK;
        try{
            ByteBuffer in = ByteBuffer.wrap(rawdata, offset, rawdata.length - offset);
            in.order(ByteOrder.LITTLE_ENDIAN);

            sessionId = in.getInt();
            blockCount = in.getInt();
            width = in.getShort();
            height = in.getShort();
            firstBlockOffset = in.getInt();

            in.get(this.serial, 0, this.serial.length);
            in.get(this.address, 0, this.address.length);

        }catch(BufferUnderflowException bue){
            Log.d("Protocol", "Buffer Underflow");
            result = ResultCode.RECEIVE_COMMAND_BUFFER_UNDER_FLOW;
        }catch(Exception e){
            result = ResultCode.RECEIVE_COMMAND_INVALID_PACKET;
        }

        return result;
    }
}
