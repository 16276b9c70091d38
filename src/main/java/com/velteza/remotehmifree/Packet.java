/*
 * Contract for outgoing packets; each shown implementation builds serialize's array with size()
 * bytes.
 */
package com.velteza.remotehmifree;

public interface Packet {

    public byte[] serialize();
    public int size();

}
