package BellaNo;

public class HiveConnectionHandle implements ConnectionHolder
{
    public QueryContext hiveConnection;
    public String name;
    public String address;
    public int port;
    public int timeout;
    public String label;
    public ConnectionCursor cursor;
    public int mode;
    public AbstractStream connection;
    public ConnectionStates.State state;
    private Object lock;
    
    /**
     * Only a ClosableConnection is asked about its live state. Any other stream counts as open
     * whenever it is set.
     */
    public boolean isOpen() {
        if (this.connection != null) {
            if (this.connection instanceof ClosableConnection) {
                return this.connection.isConnected();
            }
            return this.connection != null;
        }
        else {
            return false;
        }
    }
    
    public HiveConnectionHandle(final String name, final String address, final int port) {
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
        // Stricter than isOpen: also needs a state and a cursor, and always asks the connection
        // whether it is connected.
        return this.state != null && this.cursor != null && this.connection != null && this.connection.isConnected();
    }
    
    @Override
    public Object getLock() {
        return this.lock;
    }
    
    public void setConnection(final ConnectionInfo connection) throws Exception {
        // Only a pooled connection that is also a QueryContext is unwrapped. Anything that is not
        // a QueryContext is rejected.
        if (connection instanceof QueryContext) {
            if (connection instanceof PooledConnection) {
                this.hiveConnection = ((PooledConnection)connection).getQueryContext();
            }
            else {
                this.hiveConnection = (QueryContext)connection;
            }
            return;
        }
        throw new ColumnException("HiveDataConnection", "The connection object created can not be cast to the valid connection object.");
    }
}
