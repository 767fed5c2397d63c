package BellaNo;

/**
 * Holds one Thrift session to a Hive server: its address, transport, client, session cursor and
 * state, plus a per-handle lock object. setConnection unwraps the supplied connection to the
 * QueryContext that the handle uses. isOpen only checks the transport. isReady also needs a state
 * and a session handle to be set.
 */
public class HiveConnectionHandle implements ConnectionHolder
{
    public QueryContext queryContext;
    public String name;
    public String address;
    public int port;
    public int timeout;
    public String label;
    public ConnectionCursor sessionHandle;
    public int protocolVersion;
    public ThriftTransport transport;
    public CliService.Client client;
    public ConnectionStates.State state;
    private Object lock;
    
    @Override
    public boolean isOpen() {
        if (this.transport != null) {
            // Transports that implement ClosableConnection report their live status; any other
            // non-null transport counts as open.
            if (this.transport instanceof ClosableConnection) {
                return this.transport.isConnected();
            }
            return this.transport != null;
        }
        else {
            return false;
        }
    }
    
    public HiveConnectionHandle(final String name, final String address, final int port) {
        // Each handle gets its own lock object, returned by getLock.
        this.lock = new Object();
        this.name = name;
        this.address = address;
        this.port = port;
    }
    
    @Override
    public ConnectionStates.State getState() {
        return this.state;
    }
    
    @Override
    public boolean isReady() {
        return this.state != null && this.sessionHandle != null && this.transport != null && this.transport.isConnected();
    }
    
    @Override
    public Object getLock() {
        return this.lock;
    }
    
    public void setConnection(final ConnectionInfo connection) throws Exception {
        // A PooledConnection is accepted only if it is also a QueryContext; its inner QueryContext
        // is used instead of the pooled wrapper. Any other type throws ColumnException.
        if (connection instanceof QueryContext) {
            if (connection instanceof PooledConnection) {
                this.queryContext = ((PooledConnection)connection).getQueryContext();
            }
            else {
                this.queryContext = (QueryContext)connection;
            }
            return;
        }
        throw new ColumnException("HiveDataConnection", "The connection object created can not be cast to the valid connection object.");
    }
}
