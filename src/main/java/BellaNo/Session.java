package BellaNo;

/**
 * State of one client session: its connection and the sink its replies are written to.
 */
public class Session {
    private final Object connection;
    private final ByteSink output;

    public Session(Object connection, ByteSink output) {
        this.connection = connection;
        this.output = output;
    }

    public Object getConnection() {
        return connection;
    }

    public ByteSink getOutput() {
        return output;
    }
}
