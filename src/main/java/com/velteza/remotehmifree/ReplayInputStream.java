/*
 * InputStream that serves bytes appended to an in-memory buffer before falling back to a source
 * stream set through setSource. Each append rebuilds the replay stream from the whole buffer, so
 * reading starts again at the buffer's first byte. Once the replay is drained, reads go to the
 * source until more bytes are appended or clearBuffer empties the buffer. After close, appends are
 * ignored and reads of a positive length return -1.
 */
package com.velteza.remotehmifree;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class ReplayInputStream extends InputStream {
    final TcpReceiveThread receiver;
    private InputStream source = null;
    private ByteArrayOutputStream buffer = null;
    private ByteArrayInputStream replay = null;

    public ReplayInputStream(TcpReceiveThread receiver) {
        super();
        this.receiver = receiver;
        buffer = new ByteArrayOutputStream();
        replay = new ByteArrayInputStream(new byte[0]);
    }

    void setSource(InputStream source) {
        this.source = source;
    }

    @Override
    public int read() {
        return 0;
    }

    private void append(byte[] data, int offset, int length) {
        if (buffer != null) {
            buffer.write(data, offset, length);
            // For example, append 4 bytes, read all 4, then append 2 more: the replay now offers
            // all 6 bytes from the start.
            replay = new ByteArrayInputStream(buffer.toByteArray());
        }
        return;
    }

    private InputStream activeStream() {
        if ((buffer != null) && (replay.available() > 0)) {
            return replay;
        }
        if (source != null) {
            return source;
        }

        return new ByteArrayInputStream(new byte[0]);
    }

    public void clearBuffer() {
        if (buffer != null && replay != null) {
            buffer.reset();
            // Unread replay bytes are discarded too, so the next read goes to the source.
            if (replay.available() > 0) {
                replay = new ByteArrayInputStream(new byte[0]);
            }
        }
    }

    public void append(byte[] data) {
        append(data, 0, data.length);
    }

    public void append(byte[] buf, int readSize) {
        append(buf, 0, readSize);
    }

    public int size() {
        if (buffer != null) {
            return buffer.size();
        } else {
            return 0;
        }
    }

    @Override
    public void close() throws IOException {
        if (source != null) {
            source = null;
        }
        if (buffer != null) {
            buffer.close();
            buffer = null;
        }
        if (replay != null) {
            replay.close();
            replay = null;
        }
    }

    @Override
    public int read(byte[] inBuffer, int offset, int length) throws IOException {
        return activeStream().read(inBuffer, offset, length);
    }
}
