/*
 * Serializes an 8-byte packet: the id as a little-endian int followed by the 4 tag bytes.
 */
package com.velteza.remotehmifree;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class IdPacket implements Packet {

    int id;
    byte[] tag;
    final ProtocolConstants protocol;


    IdPacket(ProtocolConstants protocol){
        this.protocol = protocol;
        // serialize copies tag.length bytes, so a tag longer than 4 bytes overflows the 8-byte
        // buffer and throws.
        this.tag = new byte[4];
    }

    @Override
    public byte[] serialize(){
        ByteBuffer in = ByteBuffer.wrap(new byte[size()]);
        in.order(ByteOrder.LITTLE_ENDIAN);

        in.putInt(this.id);
        in.put(tag, 0, tag.length);

        return in.array();
    }

    @Override
    public int size(){
        return 8;
    }

}
