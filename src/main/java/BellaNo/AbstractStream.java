package BellaNo;

/**
 * A byte stream to a peer that the protocols read from and write to.
 */
public abstract class AbstractStream {
    public abstract boolean isConnected();

    public abstract void connect() throws ConnectionException;

    public abstract void close();

    /** Reads up to length bytes; returns how many were read. */
    public abstract int read(byte[] buffer, int offset, int length) throws ConnectionException;

    public abstract void write(byte[] buffer, int offset, int length) throws ConnectionException;

    public void flush() throws ConnectionException {
    }
}
