/*
 * Serializes a fixed 32-byte little-endian configuration record: the version and flags bytes, the
 * seven shorts in declaration order, then 16 bytes of data.
 */
package com.velteza.remotehmifree;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class ConfigPacket implements Packet {

    byte version;
    byte flags;
    short x;
    short y;
    short width;
    short height;
    short stride;
    short depth;
    short reserved;
    byte[] data;

    final ProtocolConstants protocol;

    ConfigPacket(ProtocolConstants protocol){

        this.protocol = protocol;

        version = 1;
        flags = 0;


        // serialize copies exactly the first 16 bytes of data, so a shorter replacement array
        // makes put throw IndexOutOfBoundsException and extra bytes are ignored.
        data = new byte[16];

    }

    @Override
    public byte[] serialize(){
        ByteBuffer in = ByteBuffer.wrap(new byte[size()]);
        in.order(ByteOrder.LITTLE_ENDIAN);

        in.put(version);
        in.put(flags);
        in.putShort(x);
        in.putShort(y);
        in.putShort(width);
        in.putShort(height);
        in.putShort(stride);
        in.putShort(depth);
        in.putShort(reserved);

        in.put(data, 0, 16);

        return in.array();
    }

    @Override
    public int size(){
        return 32;
    }
}
