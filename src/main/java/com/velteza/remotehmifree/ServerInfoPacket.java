/*
 * Decodes a server announcement record and exposes its name, description, addresses and port.
 * parse reads 168 little-endian bytes in field order, then replaces the two UTF-16 text buffers
 * with the result of LicenseGuard's invertBytes. getName and getDescription decode those buffers
 * up to their first zero code unit. The address getters rebuild high-byte-first arrays from the
 * numeric fields, and equals compares every field except protocol.
 */
package com.velteza.remotehmifree;

import android.util.Log;

import com.velteza.remotehmifree.support.LicenseGuard;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class ServerInfoPacket {

    byte majorVersion;
    byte minorVersion;
    byte[] header;
    byte[] macAddress;
    byte[] padding;

    int ipv4Address;

    short[] ipv6Address;

    /**
     * Kept as a char so getChar reads it unsigned; getPort widens it to an int from 0 to 65535, so
     * wire bytes 0xFF, 0xFF give 65535, not -1.
     */
    char port;
    byte[] crc;
    byte[] nameUtf16;
    byte[] descriptionUtf16;
    byte[] ipAddress;

    final ProtocolConstants protocol;

    ServerInfoPacket(ProtocolConstants protocol){
        this.protocol = protocol;
        majorVersion = 1;
        minorVersion = 0;
        header = new byte[2];
        macAddress = new byte[6];
        padding = new byte[2];

        ipv6Address = new short[8];
        crc = new byte[2];
        nameUtf16 = new byte[64];
        descriptionUtf16 = new byte[64];
        ipAddress = new byte[4];
    }

    /**
     * Returns the byte length of the text before the first 0x0000 code unit, checking only even
     * indexes. Bytes {0x41, 0, 0x42, 0, 0, 0} give 4; with no terminator in a 64-byte buffer the
     * loop stops at 64, the whole buffer.
     */
    private int findTerminator(byte[] utf16){
        int idx = 0;
        while(idx < utf16.length -1 && (utf16[idx] != 0 || utf16[idx + 1] != 0)){
            idx = idx + 2;
        }
        return idx;
    }


    public int getPort(){
        return this.port;
    }

    /**
     * Fields are overwritten as they are read. An underflow therefore leaves earlier fields new,
     * later ones old, and the text buffers not yet passed through invertBytes. An offset beyond
     * the array makes wrap throw, which becomes INVALID_PACKET.
     */
    public ResultCode parse (byte[] rawdata, int offset){
        ResultCode result = ResultCode.STATUS_OK;
        try {
            ByteBuffer in = ByteBuffer.wrap(rawdata, offset, rawdata.length - offset);
            in.order(ByteOrder.LITTLE_ENDIAN);

            majorVersion = in.get();
            minorVersion = in.get();
            in.get(header, 0, header.length);
            in.get(macAddress, 0, macAddress.length);
            in.get(padding, 0, padding.length);

            ipv4Address = in.getInt();

            for (int i = 0; i < 8; i++) {
                ipv6Address[i] = in.getShort();
            }

            port = in.getChar();

            in.get(crc, 0, crc.length);
            in.get(nameUtf16, 0, nameUtf16.length );
            in.get(descriptionUtf16, 0 , descriptionUtf16.length);
            in.get(ipAddress, 0, ipAddress.length);

            LicenseGuard util = LicenseGuard.getInstance();
            nameUtf16 = util.invertBytes(nameUtf16);
            descriptionUtf16 = util.invertBytes(descriptionUtf16);

        }catch(BufferUnderflowException bue){
            Log.d("Protocol", "Buffer Underflow");
            result = ResultCode.RECEIVE_COMMAND_BUFFER_UNDER_FLOW;
        }catch(Exception e){
            result = ResultCode.RECEIVE_COMMAND_INVALID_PACKET;
        }
        return result;
    }

    /**
     * Returns the packet's own array, so changes the caller makes alter this packet and its equals
     * result.
     */
    public byte[] getMacAddress() {
        return macAddress;
    }

    public String getName(){
        String name = "";
        try {
            int len = findTerminator(nameUtf16);
            // UTF-16LE is a charset every Java platform must support, so the empty-name fallback
            // in the catch is not expected to be reached.
            name = new String(nameUtf16, 0, len, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
        }

        return name;
    }

    public String getDescription(){
        String desc = "";
        try {
            int len = findTerminator(descriptionUtf16);
            desc = new String(descriptionUtf16, 0, len, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
        }

        return desc;
    }

    /**
     * Big-endian, unlike the wire order: ipv4Address 0x01020304 gives {1, 2, 3, 4}.
     */
    public byte[] getIpv4Bytes() {
        byte[] fb = new byte[4];
        // Masking with 0xFF keeps only the wanted byte after the arithmetic shift has
        // sign-extended a negative address.
        fb[0] = (byte)((ipv4Address >> 24) & 0xFF);
        fb[1] = (byte)((ipv4Address >> 16) & 0xFF);
        fb[2] = (byte)((ipv4Address >> 8) & 0xFF);
        fb[3] = (byte)(ipv4Address & 0xFF);

        return fb;
    }

    @Override
    public boolean equals(Object obj){
        ServerInfoPacket other = (ServerInfoPacket)obj;
        return LicenseGuard.getInstance().bytesEqual(this.nameUtf16, other.nameUtf16)  &&
                ipv4Address             == other.ipv4Address           &&
                LicenseGuard.getInstance().shortArraysEqual (ipv6Address, other.ipv6Address )   &&
                port              == other.port            &&
                LicenseGuard.getInstance().bytesEqual( descriptionUtf16, other.descriptionUtf16 ) &&
                majorVersion      == other.majorVersion    &&
                minorVersion      == other.minorVersion    &&
                LicenseGuard.getInstance().bytesEqual( header, other.header ) &&
                LicenseGuard.getInstance().bytesEqual( macAddress, other.macAddress ) &&
                LicenseGuard.getInstance().bytesEqual( padding , other.padding ) &&
                LicenseGuard.getInstance().bytesEqual( crc, other.crc ) &&
                LicenseGuard.getInstance().bytesEqual( ipAddress, other.ipAddress );
    }

    /**
     * High byte first for each short, 16 bytes in all. A short of 0x1234 gives 0x12, 0x34.
     */
    public byte[] getIpv6Bytes() {
        byte[] sb = new byte[16];
        int idx = 0;

        for (int i = 0; i < 8; i++) {
            // Each short was read little-endian, so wire bytes 0x34, 0x12 come back here as 0x12,
            // 0x34. The bytes within each pair swap while the shorts keep their order.
            sb[idx++] = (byte)((ipv6Address[i] >> 8)  & 0xFF);
            sb[idx++] = (byte)(ipv6Address[i] & 0xFF);
        }
        return sb;
    }
}
