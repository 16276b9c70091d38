/*
 * Builds the outgoing sync-mode request: callers set id and syncMode, then serialize returns a new
 * 8-byte array on each call.
 */
package com.velteza.remotehmifree;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Eight bytes, little-endian: id in bytes 0-3, syncMode in bytes 4-7.
 */
class SyncModePacket implements Packet {

    int id;
    int syncMode;

    final ProtocolConstants protocol;

    SyncModePacket(ProtocolConstants protocol) {
        this.protocol = protocol;
    }

    @Override
    public byte[] serialize(){
        // The buffer is sized by size(); e.g. id 1 and syncMode 0 serialize to 01 00 00 00 00 00
        // 00 00.
        ByteBuffer in = ByteBuffer.wrap(new byte[size()]);
        in.order(ByteOrder.LITTLE_ENDIAN);

        in.putInt(this.id);
        in.putInt(this.syncMode);

        return in.array();
    }

    @Override
    public int size(){
        return 8;
    }

}
