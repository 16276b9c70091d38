package com.velteza.remotehmifree;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class RectPacket {

    public short left;
    public short top;
    public short right;
    public short bottom;
    public int frameCount;
    public int frameSize;

    final ProtocolConstants protocol;

    RectPacket(ProtocolConstants protocol){
        this.protocol = protocol;

    }

    /**
     * Reads 16 bytes from offset without catching errors. A short array throws
     * BufferUnderflowException, and an offset outside the array throws IllegalArgumentException.
     */
    public void parse(byte[] rawdata, int offset) {
        ByteBuffer in = ByteBuffer.wrap(rawdata);
        in.order(ByteOrder.LITTLE_ENDIAN);
        in.position(offset);

        left = in.getShort();
        top = in.getShort();
        right = in.getShort();
        bottom = in.getShort();
        frameCount = in.getInt();
        frameSize = in.getInt();
    }

}
