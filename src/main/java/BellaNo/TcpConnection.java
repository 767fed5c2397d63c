/*
 * Runs one line-based conversation over an accepted socket, reading on its own daemon thread and
 * handing each line to the subclass's onLine. The reader and sendLine both stamp lastActivity,
 * which the server's idle timer reads from another thread. When reading ends, the reader first
 * closes the socket and then calls the server's connectionClosed. An I/O or runtime error is also
 * reported through onInfo, unless close had already been called. sendLine and startTls share the
 * object lock, so a line is never written while the streams are being swapped.
 */
package BellaNo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * One accepted connection of a TcpServer: reads lines on its own thread and hands each to
 * onLine, writes lines ending with lineTerminator, and can switch to TLS in server mode.
 */
public abstract class TcpConnection {
    public String lineTerminator = "\r\n";
    protected final TcpServer server;
    protected Socket socket;
    private InputStream in;
    private OutputStream out;
    private final String connectionId;
    /**
     * Volatile because the reader, senders and the server's idle timer each touch or read it from
     * different threads.
     */
    private volatile long lastActivity = System.currentTimeMillis();
    /**
     * Volatile so a close() from another thread stops the read loop on its next check.
     */
    private volatile boolean closed;
    private String host = "";
    private int port;
    private String description = "";
    protected int protocolOptions;
    protected int socketOptions;
    protected int inBufferSize = 65536;
    protected int outBufferSize = 65536;
    /** Seconds; 0 = no limit. */
    protected int timeout;
    protected SSLContext sslContext;
    protected Object settings;

    protected TcpConnection(TcpServer server, Socket socket, String connectionId) {
        this.server = server;
        this.socket = socket;
        this.connectionId = connectionId;
        try {
            in = new BufferedInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        } catch (IOException e) {
            // A connection whose streams cannot be opened starts out closed, so the read loop
            // skips reading and goes straight to reporting the disconnect.
            close();
        }
    }

    /** Handles one received line, without its terminator. */
    protected abstract void onLine(String line) throws IOException;

    void start() {
        // One thread per connection, named after its id; as a daemon it does not keep the JVM
        // running.
        Thread t = new Thread(this::readLoop, "TcpConnection-" + connectionId);
        t.setDaemon(true);
        t.start();
    }

    private void readLoop() {
        String reason = "Disconnected.";
        int status = 0;
        try {
            // socketOptions bit 1 turns on TCP_NODELAY and bit 2 SO_KEEPALIVE; they are applied
            // here, on the reading thread, before the first read.
            socket.setTcpNoDelay((socketOptions & 1) != 0);
            socket.setKeepAlive((socketOptions & 2) != 0);
            String line;
            while (!closed && (line = readLine()) != null) {
                touch();
                onLine(line);
            }
        } catch (IOException | RuntimeException e) {
            // An error after close() is the expected result of closing the socket under a blocking
            // read, so it keeps status 0 and "Disconnected.".
            if (!closed) {
                status = 1;
                reason = CipherException.messageOf(e);
                server.onInfo(connectionId, status, reason);
            }
        } finally {
            // The socket is closed before the server is told, so handlers of the disconnect event
            // see a closed connection.
            close();
            server.connectionClosed(this, status, reason);
        }
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        // Reads byte by byte until LF or end of stream, so a final line without LF is still
        // returned.
        while ((b = in.read()) != -1 && b != '\n')
            line.write(b);
        // null only at end of stream with nothing read; an empty line such as "\r\n" gives "".
        if (b == -1 && line.size() == 0)
            return null;
        byte[] bytes = line.toByteArray();
        // Drops one trailing CR: "AB\r\n" gives "AB". Decoding after the whole line is collected
        // keeps multibyte UTF-8 characters intact.
        int n = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
        return new String(bytes, 0, n, StandardCharsets.UTF_8);
    }

    /** Sends text followed by the line terminator. */
    public synchronized void sendLine(String text) throws IOException {
        // Text and terminator go out in one write, and the lock keeps concurrent senders' lines
        // from interleaving.
        out.write((text + lineTerminator).getBytes(StandardCharsets.UTF_8));
        out.flush();
        touch();
    }

    /** Switches this connection to TLS as the server; the caller has sent its last plain reply. */
    protected synchronized void startTls() throws IOException {
        // Wraps the existing plain socket (autoClose true, so closing the TLS socket also closes
        // it), using the host and port set on this connection.
        SSLSocket ssl = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, true);
        ssl.setUseClientMode(false);
        // The handshake finishes before any field changes, so if it throws, the connection keeps
        // its plain socket and streams.
        ssl.startHandshake();
        socket = ssl;
        in = new BufferedInputStream(ssl.getInputStream());
        out = ssl.getOutputStream();
    }

    /** Marks activity, for the idle check. */
    protected void touch() {
        lastActivity = System.currentTimeMillis();
    }

    public long getLastActivity() {
        return lastActivity;
    }

    public void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getRemoteAddress() {
        return host + ":" + port;
    }

    public void setProtocolOptions(int protocolOptions) {
        this.protocolOptions = protocolOptions;
    }

    public void setSocketOptions(int socketOptions) {
        this.socketOptions = socketOptions;
    }

    public void setInBufferSize(int inBufferSize) {
        this.inBufferSize = inBufferSize;
    }

    public void setOutBufferSize(int outBufferSize) {
        this.outBufferSize = outBufferSize;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSettings(Object settings) {
        this.settings = settings;
    }
}
