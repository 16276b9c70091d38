/*
 * Serializes a 28-byte login packet in declaration order: version, mode, 2 reserved bytes, 6 MAC
 * bytes, 2 port bytes, the timeout as a little-endian int and 12 name bytes.
 */
package com.velteza.remotehmifree;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class LoginPacket implements Packet {

    byte version;
    byte mode;
    byte[] reserved;
    byte[] macAddress;
    /**
     * The port is written as raw bytes, so its byte order is whatever the caller stored, unlike
     * the timeout.
     */
    byte[] port;
    int timeout;
    byte[] deviceName;

    final ProtocolConstants protocol;

    LoginPacket(ProtocolConstants protocol) {
        this.protocol = protocol;
        version = 1;
        mode = 0;
        reserved = new byte[2];
        macAddress = new byte[6];
        port = new byte[2];
        timeout = 4000;
        deviceName = new byte[12];
    }

    @Override
    public byte[] serialize(){
        ByteBuffer in = ByteBuffer.wrap(new byte[size()]);
        in.order(ByteOrder.LITTLE_ENDIAN);

        in.put(version);
        in.put(mode);
        in.put(reserved, 0, reserved.length);
        in.put(macAddress, 0, macAddress.length);
        in.put(port, 0, port.length);
        in.putInt(timeout);
        in.put(deviceName, 0, deviceName.length);

        return in.array();
    }

    @Override
    public int size(){
        return 28;
    }

}
