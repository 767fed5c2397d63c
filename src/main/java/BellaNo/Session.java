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

    /** The database the session's queries go to when a served database is chosen, or null. */
    public Database database;
    private String connectionId = "";
    private int sequence;
    /** Code of the command being answered. */
    public int command;
    /** Messages of this level or lower are printed. */
    public static int logLevel = 1;

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    /** The name that log lines give the connection. */
    public String getName() {
        return "connection " + connectionId;
    }

    public void log(int level, String source, String message) {
        if (level <= logLevel)
            System.err.println("[" + source + "] " + message);
    }

    /** The sequence id the next packet sent carries. */
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /** Sends one payload as protocol packets of at most 16 MB - 1 bytes each. */
    public void send(byte[] payload) {
        int offset = 0;
        while (true) {
            int n = Math.min(payload.length - offset, 0xFFFFFF);
            byte[] header = { (byte) n, (byte) (n >>> 8), (byte) (n >>> 16), (byte) sequence++ };
            output.write(header, 0, 4);
            output.write(payload, offset, n);
            offset += n;
            if (n < 0xFFFFFF)
                return;
        }
    }
}
