/*
 * Adapts a ByteArrayOutputStream to AbstractStream so written bytes collect in memory: it always
 * reports connected, connect and close do nothing, and every read throws ConnectionException.
 */
package BellaNo;

import java.io.ByteArrayOutputStream;

/**
 * A write-only stream into a byte buffer.
 */
public class TransportBuffer extends AbstractStream {
    private final ByteArrayOutputStream out;

    public TransportBuffer(ByteArrayOutputStream out) {
        this.out = out;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void connect() {
    }

    @Override
    public void close() {
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws ConnectionException {
        throw new ConnectionException("Cannot read from a write-only buffer");
    }

    @Override
    public void write(byte[] buffer, int offset, int length) {
        // Appends in call order to the stream given to the constructor, where the caller reads the
        // collected bytes.
        out.write(buffer, offset, length);
    }
}
