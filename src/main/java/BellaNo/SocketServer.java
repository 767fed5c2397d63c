package BellaNo;

/**
 * Base of the listening socket components.
 */
public class SocketServer extends ComponentBase {
    private int connectionBacklog = 5;

    public SocketServer(Object parent, Object listener) {
        super(parent, listener);
    }

    public int getConnectionBacklog() {
        return connectionBacklog;
    }

    /** The length of the queue of accepted but not yet handled connections. */
    public void setConnectionBacklog(int connectionBacklog) {
        this.connectionBacklog = connectionBacklog;
    }
}
