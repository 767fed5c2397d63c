package BellaNo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import javax.net.ssl.SSLContext;

/**
 * A TCP server: accepts connections on the local port, keeps them in connectionTable by
 * connection id, reads each on its own thread and checks for idle connections once a second.
 * Subclasses create the connection objects and receive the connection events.
 */
public abstract class TcpServer extends SocketServer {
    protected int serverType;
    /** Connection id (String) to TcpConnection. */
    protected Hashtable connectionTable = new Hashtable();
    protected Object serverContext;
    protected Object connectionSettings;

    private String localHost = "";
    private int localPort;
    private int idleTimeout;
    private int connectionTimeout = 60;
    private int logLevel = 1;
    private int protocolOptions;
    private int socketOptions;
    private SSLContext sslContext;
    private ServerSocket serverSocket;
    private Timer idleTimer;
    private int lastConnectionId;

    public TcpServer(Object parent, Object listener) {
        super(parent, listener);
    }

    /** The address to listen on; empty means all local addresses. */
    public void setLocalHost(String localHost) {
        this.localHost = localHost;
    }

    /** The port to listen on; 0 lets the system choose one, which getLocalPort then reports. */
    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public int getLocalPort() {
        ServerSocket ss = serverSocket;
        return ss != null ? ss.getLocalPort() : localPort;
    }

    /** Seconds a connection may stay idle before checkIdleConnections closes it; 0 = never. */
    public int getIdleTimeout() {
        return idleTimeout;
    }

    public void setIdleTimeout(int idleTimeout) {
        this.idleTimeout = idleTimeout;
    }

    /** Seconds each connection waits on a blocking operation. */
    public void setDefaultTimeout(int timeout) {
        setConnectionTimeout(timeout);
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public int getProtocolOptions() {
        return protocolOptions;
    }

    /** Bit 1: TCP_NODELAY, bit 2: SO_KEEPALIVE on each accepted socket. */
    public int getSocketOptions() {
        return socketOptions;
    }

    /** The TLS context that connections upgrade with, or null when TLS is not offered. */
    public SSLContext getSslContext() {
        return sslContext;
    }

    public void setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    public boolean isListening() {
        return serverSocket != null;
    }

    /** Starts or stops listening; stopping also closes every connection. */
    public synchronized void setListening(boolean listening) throws IOException {
        if (listening == isListening())
            return;
        if (listening) {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            InetAddress addr = Codec.isEmpty(localHost) ? null : InetAddress.getByName(localHost);
            ss.bind(new InetSocketAddress(addr, localPort), getConnectionBacklog());
            serverSocket = ss;
            Thread t = new Thread(() -> acceptLoop(ss), "TcpServer-accept-" + ss.getLocalPort());
            t.setDaemon(true);
            t.start();
            idleTimer = new Timer("TcpServer-idle-" + ss.getLocalPort(), true);
            idleTimer.schedule(new TimerTask() {
                public void run() {
                    try {
                        checkIdleConnections();
                    } catch (RuntimeException e) {
                        onInfo("", 1, CipherException.messageOf(e));
                    }
                }
            }, 1000, 1000);
        } else {
            idleTimer.cancel();
            serverSocket.close();
            serverSocket = null;
            Object[] conns = connectionTable.values().toArray();
            for (int i = 0; i < conns.length; ++i)
                ((TcpConnection) conns[i]).close();
        }
    }

    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            Socket s;
            try {
                s = ss.accept();
            } catch (IOException e) {
                if (!ss.isClosed())
                    onInfo("", 1, CipherException.messageOf(e));
                continue;
            }
            String connId;
            synchronized (this) {
                connId = String.valueOf(++lastConnectionId);
            }
            TcpConnection conn = createConnection(s, connId);
            connectionTable.put(connId, conn);
            onReply(connId, 0, "Connected.");
            conn.start();
        }
    }

    /** Called by a connection's reader when the connection has ended. */
    void connectionClosed(TcpConnection conn, int statusCode, String description) {
        if (connectionTable.get(conn.getConnectionId()) != conn)
            return;
        try {
            onDisconnect(conn.getConnectionId(), statusCode, description);
        } finally {
            connectionTable.remove(conn.getConnectionId());
        }
    }

    public TcpConnection findConnection(Object connId) {
        return connId == null ? null : (TcpConnection) connectionTable.get(connId.toString());
    }

    /**
     * The port after last in the range "first-last", starting over at first; 0 (any free port)
     * when no range is set.
     */
    public int nextPortInRange(String range, int last) {
        if (Codec.isEmpty(range))
            return 0;
        int dash = range.indexOf('-');
        int first = Integer.parseInt(range.substring(0, dash < 0 ? range.length() : dash).trim());
        int end = dash < 0 ? first : Integer.parseInt(range.substring(dash + 1).trim());
        return last < first || last >= end ? first : last + 1;
    }

    /** Closes the connections idle for longer than this server's idle timeout. */
    public void checkIdleConnections() throws CipherException {
        if (idleTimeout <= 0)
            return;
        long limit = System.currentTimeMillis() - idleTimeout * 1000L;
        Object[] conns = connectionTable.values().toArray();
        for (int i = 0; i < conns.length; ++i) {
            TcpConnection conn = (TcpConnection) conns[i];
            if (conn.getLastActivity() < limit)
                conn.close();
        }
    }

    /** Sets "Name=value" or "Name[connectionId]=value"; "Name" alone returns the value. */
    @Override
    public String config(String setting) {
        return configure(new ConfigEntry(setting));
    }

    protected String configure(ConfigEntry entry) throws CipherException {
        if (entry.matches("LogLevel")) {
            if (entry.isQuery())
                return logLevel + "";
            logLevel = entry.intValue();
            return "";
        }
        if (entry.matches("SocketOptions")) {
            if (entry.isQuery())
                return socketOptions + "";
            socketOptions = entry.intValue();
            return "";
        }
        return super.handleSetting(entry);
    }

    protected abstract TcpConnection createConnection(Socket socket, String connectionId);

    protected void dispatchEvent(String connId, int status, boolean[] isLast) {
    }

    /** Code 0: the connection has just been accepted. */
    protected void onReply(String connId, int code, String description) {
    }

    protected void onDisconnect(String connId, int statusCode, String description) {
    }

    /** An error on a connection (connId) or on the server (connId empty). */
    protected void onInfo(String connId, int code, String message) {
    }
}
