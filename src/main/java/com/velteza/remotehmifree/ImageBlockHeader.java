/*
 * Decodes one 16-byte little-endian image block header into public fields: four shorts for the
 * rectangle, then the next-block offset and the data size.
 */
package com.velteza.remotehmifree;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class ImageBlockHeader {

    public short left;
    public short top;
    public short width;
    public short height;
    public int nextBlockOffset;
    public int dataSize;

    final ProtocolConstants protocol;

    ImageBlockHeader(ProtocolConstants protocol){
        this.protocol = protocol;

    }

    /**
     * Reads 16 bytes from offset without catching errors. A short array throws
     * BufferUnderflowException, and an offset outside the array throws IllegalArgumentException.
     */
    public void parse(byte[] rawdata, int offset) {
        // The whole array is wrapped and then positioned, so offset is absolute; e.g. offset 16
        // reads bytes 16 to 31, and the limit stays at the array end.
        ByteBuffer in = ByteBuffer.wrap(rawdata);
        in.order(ByteOrder.LITTLE_ENDIAN);
        in.position(offset);

        left = in.getShort();
        top = in.getShort();
        width = in.getShort();
        height = in.getShort();
        nextBlockOffset = in.getInt();
        dataSize = in.getInt();
    }

}
