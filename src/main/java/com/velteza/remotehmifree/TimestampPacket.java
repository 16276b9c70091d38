package com.velteza.remotehmifree;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Eight bytes, little-endian: timeLow in bytes 0-3, timeHigh in bytes 4-7.
 */
class TimestampPacket implements Packet {

    int timeLow;
    int timeHigh;

    final ProtocolConstants protocol;

    TimestampPacket(ProtocolConstants protocol) {
        this.protocol = protocol;
    }

    @Override
    public byte[] serialize(){
        ByteBuffer in = ByteBuffer.wrap(new byte[size()]);
        in.order(ByteOrder.LITTLE_ENDIAN);

        in.putInt(this.timeLow);
        in.putInt(this.timeHigh);

        return in.array();
    }

    @Override
    public int size(){
        return 8;
    }

}
