package BellaNo;

/**
 * A stream that carries Thrift messages; open and isOpen are the stream's connect and isConnected.
 */
public abstract class ThriftTransport extends ClosableConnection {
    public abstract boolean isOpen();

    public abstract void open() throws ConnectionException;

    @Override
    public boolean isConnected() {
        return isOpen();
    }

    @Override
    public void connect() throws ConnectionException {
        open();
    }
}
