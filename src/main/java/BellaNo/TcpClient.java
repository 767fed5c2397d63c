/*
 * Manages one outgoing TCP connection per connect call and reports its lifecycle through abstract
 * callbacks. connect opens the socket and numbers the connection from a counter shared by all
 * instances. It then fires onConnected and starts a daemon thread that passes each received chunk
 * to onDataIn until the stream ends or fails, finishing with onDisconnected. sendData writes
 * through the stored output stream, and close either half-closes sending or shuts the socket so
 * the receive thread ends.
 */
package BellaNo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP client component: connects to a server, sends data, and hands each chunk received to
 * onDataIn on its own thread. Connection changes and errors arrive as the on* events.
 */
public abstract class TcpClient extends ComponentBase {
    /**
     * Shared by all instances, so ids keep growing across clients; connect guards it with the
     * class lock.
     */
    private static int lastConnectionId;
    private Socket socket;
    private OutputStream out;
    private int connectionId;
    private String serverId = "";
    /** Seconds to wait for the connection; 0 = no limit. */
    private int timeout = 60;

    public TcpClient(Object parent, Object failureSink) {
        super(parent, failureSink);
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** Connects to host:port and starts receiving. */
    public void connect(String host, int port) throws CipherException {
        Socket s = new Socket();
        try {
            // Socket.connect takes milliseconds, so 60 becomes 60000; a timeout of 0 waits without
            // limit.
            s.connect(new InetSocketAddress(host, port), timeout * 1000);
            out = s.getOutputStream();
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            // A connect failure is both reported to the listener and thrown, with code 301.
            onError(301, CipherException.messageOf(e));
            throw new CipherException(301, CipherException.messageOf(e));
        }
        synchronized (TcpClient.class) {
            connectionId = ++lastConnectionId;
        }
        serverId = host + ":" + port;
        socket = s;
        Thread t = new Thread(() -> receiveLoop(s), "OutputSink-" + connectionId);
        t.setDaemon(true);
        // onConnected runs before the thread starts, so it always precedes any onDataIn for this
        // connection.
        onConnected(connectionId, serverId);
        t.start();
    }

    private void receiveLoop(Socket s) {
        String reason = "Disconnected by the server.";
        try {
            InputStream in = s.getInputStream();
            byte[] buf = new byte[65536];
            int n;
            // read returns -1 at end of stream, which ends the loop. The chunk copy keeps each
            // delivered array apart from the reused buffer.
            while ((n = in.read(buf)) > 0) {
                byte[] chunk = new byte[n];
                System.arraycopy(buf, 0, chunk, 0, n);
                onDataIn(chunk, false);
            }
        } catch (IOException e) {
            // A closed socket here means close ran locally, so the loop ends quietly with
            // "Disconnected." instead of raising error 302.
            if (!s.isClosed()) {
                reason = CipherException.messageOf(e);
                onError(302, reason);
            } else {
                reason = "Disconnected.";
            }
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
        onDisconnected(reason);
    }

    /** Sends data to the server. */
    public void sendData(byte[] data) throws CipherException {
        // out is null before the first connect and after a full close, which gives error 301.
        if (out == null)
            throw new CipherException(301, "Not connected.");
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            onError(302, CipherException.messageOf(e));
            throw new CipherException(302, CipherException.messageOf(e));
        }
        onReadyToSend();
    }

    public int getConnectionId() {
        return connectionId;
    }

    /** host:port of the server. */
    public String getServerId() {
        return serverId;
    }

    /** Closes the connection; with sendOnly, only the sending side is shut down. */
    public void close(boolean sendOnly, boolean quiet) throws CipherException {
        Socket s = socket;
        if (s == null)
            return;
        try {
            if (sendOnly) {
                s.shutdownOutput();
            } else {
                // Clearing out first makes later sendData calls fail fast; closing the socket
                // unblocks the receive thread's read.
                out = null;
                s.close();
            }
        } catch (IOException e) {
            if (!quiet)
                throw new CipherException(302, CipherException.messageOf(e));
        }
    }

    public abstract void onConnected(int connectionId, String serverId);

    public abstract void onDisconnected(String reason);

    public abstract void onCxpData(byte[] data, String reason, String charsetName, String replaceString, boolean[] failed);

    public abstract void onDataIn(byte[] data, boolean isNoDecryptDesired);

    public abstract void onCxpFile(int sessionId, String fileName);

    public abstract void onError(int code, String message);

    public abstract void onReadyToSend();
}
