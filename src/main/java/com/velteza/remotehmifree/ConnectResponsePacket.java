/*
 * Decodes the server's connect reply in two steps. parse copies the header fields in wire order
 * and then moves the trailing bytes into the payload array made once in the constructor. getResult
 * afterwards reads only the stored status field. The two return values report different things, so
 * a caller checks parse's code before trusting getResult. Because fields are plain instance state,
 * a second parse on the same object replaces the first reply's values.
 */
package com.velteza.remotehmifree;

import android.util.Log;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reply with a 16-byte little-endian header followed by 16 payload bytes, 32 in all. parse fills
 * the fields and getResult interprets status.
 */
class ConnectResponsePacket {

    /**
     * Declared in read order: 2+1+1+2+2+2+2+2+2 bytes make the 16-byte header.
     */
    short status;
    byte versionMajor;
    byte versionMinor;
    short channel;
    short sequence;
    short offset;
    short screenWidth;
    short screenHeight;
    char code;

    /**
     * Allocated once with 16 bytes and filled in place by each successful parse, so a caller
     * holding this array sees the next reply's bytes.
     */
    byte[] payload;

    final ProtocolConstants protocol;

    ConnectResponsePacket(ProtocolConstants protocol){
        this.protocol = protocol;
        payload = new byte[16];
    }

    /**
     * Maps status to a ResultCode. Any value not listed, negatives included, yields
     * CONNECT_RES_UNKNOWN_ERROR.
     */
    public ResultCode getResult() {
        ResultCode code = ResultCode.CONNECT_RES_UNKNOWN_ERROR;
        // Status is a signed short read little-endian; e.g. the bytes 0x11 0x00 give 0x0011, which
        // maps to CONNECT_RES_NOTSUPPORT_VERSION.
        switch(this.status){
            case 0x0000:
                code = ResultCode.STATUS_OK;
                break;
            case 0x0010:
                code = ResultCode.CONNECT_RES_ERROR;
                break;
            case 0x0011:
                code = ResultCode.CONNECT_RES_NOTSUPPORT_VERSION;
                break;
            case 0x0012:
                code = ResultCode.CONNECT_RES_NOT_ALLOWED_CLEINT;
                break;
            case 0x0013:
                code = ResultCode.CONNECT_RES_SCREENNAME_NOT_FOUNED;
                break;
            case 0x0014:
                code = ResultCode.CONNECT_RES_OVER_CONNECTION;
                break;
            case 0x0015:
                code = ResultCode.CONNECT_RES_NOTSUPPORT_IMAGE_FORMAT;
                break;
            case 0x0016:
                code = ResultCode.CONNECT_RES_NEED_ENCRYPTION;
                break;
            case 0x0017:
                code = ResultCode.CONNECT_RES_OFFLINE_NOW;
                break;
            case 0x0018:
                code = ResultCode.CONNECT_RES_NEGOTIATION_PORT;
                break;
            case 0x0036:
                code = ResultCode.CONNECT_RES_MAINTENANCE_NOW;
                break;
            case 0x0040:
                code = ResultCode.CONNECT_RES_SERVER_IN_ACCESS_DENIAL;
                break;
        }
        return code;
    }

    public ResultCode parse (byte[] rawdata){
        return parse(rawdata, 0);
    }

    /**
     * Reading starts at offset. Fields read before a short buffer runs out stay overwritten. A
     * null array or an offset outside the array gives RECEIVE_COMMAND_INVALID_PACKET. STATUS_OK
     * here only means the bytes parsed; getResult gives the server's status.
     */
    public ResultCode parse (byte[] rawdata, int offset){
        ResultCode result = ResultCode.STATUS_OK;
        try {
            // The position starts at offset and the limit is the array end; e.g. offset 4 on a
            // 36-byte array leaves exactly the 32 bytes one reply needs.
            ByteBuffer in = ByteBuffer.wrap(rawdata, offset, rawdata.length - offset);
            in.order(ByteOrder.LITTLE_ENDIAN);

            // Little-endian order: the bytes 0x10 0x00 give status 0x0010.
            this.status = in.getShort();
            this.versionMajor = in.get();
            this.versionMinor = in.get();
            this.channel = in.getShort();
            this.sequence = in.getShort();
            // This assigns the field, not the offset parameter.
            this.offset = in.getShort();
            this.screenWidth = in.getShort();
            this.screenHeight = in.getShort();
            // getChar reads an unsigned 16-bit value, unlike the signed shorts before it.
            this.code = in.getChar();

            // This needs 16 more bytes. With fewer, get throws BufferUnderflowException before
            // copying anything, so the header fields are new while payload still holds the
            // previous reply.
            in.get(this.payload, 0, this.payload.length);

        }catch(BufferUnderflowException bue){
            Log.d("Protocol", "Buffer Underflow");
            result = ResultCode.RECEIVE_COMMAND_BUFFER_UNDER_FLOW;
        }catch(Exception e){
            result = ResultCode.RECEIVE_COMMAND_INVALID_PACKET;
        }

        return result;
    }

}
