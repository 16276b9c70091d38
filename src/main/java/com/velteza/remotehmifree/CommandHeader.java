/*
 * Builds and reads the fixed 32-byte header that frames each command. serialize and parse walk the
 * same little-endian field order, so a change to one must be mirrored in the other; parse also
 * compares the received signature with ProtocolConstants.signature.
 */
package com.velteza.remotehmifree;

import android.util.Log;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * 32-byte little-endian header: 8-byte signature, 4 reserved bytes, header length, data length,
 * group and command id bytes and 10 trailer bytes (8+4+4+4+1+1+10).
 */
class CommandHeader implements Packet {

    int dataLength;
    byte group;
    byte commandId;

    final byte[] signature;
    byte[] reserved;
    /**
     * Header length field, set to 32 by the constructor and overwritten by parse with whatever the
     * peer sent; serialize writes its current value.
     */
    int length;
    byte[] trailer;

    final ProtocolConstants protocol;

    CommandHeader(ProtocolConstants protocol) {
        this.protocol = protocol;

        signature = new byte[8];
        reserved = new byte[4];

        length = this.size();
        trailer = new byte[10];
    }

    @Override
    public byte[] serialize(){

        ByteBuffer in = ByteBuffer.wrap(new byte[size()]);

        in.order(ByteOrder.LITTLE_ENDIAN);

        // Writes the constant signature and the constant filler, not the signature, reserved or
        // trailer fields. The output fills exactly size() only when ProtocolConstants.signature is 8
        // bytes.
        in.put(ProtocolConstants.signature, 0, ProtocolConstants.signature.length);
        // Copying reserved.length and trailer.length bytes needs ProtocolConstants.zeroPadding to
        // hold at least 10 bytes, or put throws IndexOutOfBoundsException.
        in.put(ProtocolConstants.zeroPadding, 0, reserved.length);
        in.putInt(length);
        in.putInt(dataLength);
        in.put(group);
        in.put(commandId);
        in.put(ProtocolConstants.zeroPadding, 0, trailer.length);
        return in.array();
    }

    public ResultCode parse (byte[] rawdata){
        return parse(rawdata, 0);
    }

    /**
     * Fewer than 32 bytes after offset cause an early return with BUFFER_UNDER_FLOW, leaving the
     * fields read so far updated; an offset past the array end makes wrap throw and yields
     * INVALID_HEADER_PACKET.
     */
    public ResultCode parse (byte[] rawdata, int offset){
        ResultCode result = ResultCode.STATUS_OK;
        try {
            ByteBuffer in =
                    ByteBuffer.wrap(rawdata, offset, rawdata.length - offset);
            in.order(ByteOrder.LITTLE_ENDIAN);
            in.get(this.signature, 0, 8);
            in.get(this.reserved, 0, this.reserved.length);
            this.length = in.getInt();
            this.dataLength = in.getInt();
            this.group = in.get();
            this.commandId = in.get();
            in.get(this.trailer, 0, this.trailer.length);
        }catch(BufferUnderflowException bue){
            Log.d("Protocol", "Buffer Underflow in Header");
            return ResultCode.RECEIVE_COMMAND_BUFFER_UNDER_FLOW;
        }catch(Exception e){
            return ResultCode.RECEIVE_COMMAND_INVALID_HEADER_PACKET;
        }

        // A mismatch still leaves every field filled, so callers must check the result before
        // using them; Arrays.equals also fails when the lengths differ.
        if( !Arrays.equals(this.signature, ProtocolConstants.signature) ){
            Log.d("Protocol", "Wrong Signature");
            result = ResultCode.RECEIVE_COMMAND_WRONG_SIGNATURE;
        }

        return result;
    }

    @Override
    public int size(){
        return 32;
    }

}
