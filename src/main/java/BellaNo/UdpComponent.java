package BellaNo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * A UDP client component: while active it holds a bound datagram socket, sends to the remote
 * host and port, and hands every datagram received to onResponse on its own thread.
 */
public abstract class UdpComponent extends ComponentBase implements ErrorListener {
    protected final Object lock = new Object();
    /** Seconds to wait for an answer; 0 = do not wait. */
    protected int timeout = 60;
    /** Milliseconds per timeout unit. */
    protected int timeoutScale = 1000;
    private String remoteHost = "";
    private int remotePort;
    private DatagramSocket socket;
    private final NetFileHelper files = new PlatformNetFileHelper();

    public UdpComponent(Object parent, Object listener) {
        super(parent, listener);
    }

    /** The host datagrams are sent to; empty means this machine. */
    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public void setRemotePort(int port) throws CipherException {
        if (port < 0 || port > 65535)
            throw new CipherException(202, "Invalid port: " + port + ".");
        remotePort = port;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isActive() {
        return socket != null;
    }

    /**
     * Binds a socket on any free local port, connected to the remote host and port so that an
     * unreachable server is reported to onError, and starts receiving; or closes it.
     */
    public synchronized void setActive(boolean active) throws CipherException {
        if (active == isActive())
            return;
        if (!active) {
            socket.close();
            socket = null;
            return;
        }
        try {
            DatagramSocket s = files.createBoundSocket(null, 0, false);
            s.connect(remoteAddress());
            socket = s;
            Thread t = new Thread(() -> receiveLoop(s), "UdpComponent-" + s.getLocalPort());
            t.setDaemon(true);
            t.start();
        } catch (IOException e) {
            throw new CipherException(e);
        }
    }

    private void receiveLoop(DatagramSocket s) {
        byte[] buf = new byte[65535];
        while (!s.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                s.receive(p);
            } catch (IOException e) {
                if (!s.isClosed())
                    onError(e instanceof SocketException ? 301 : 302, CipherException.messageOf(e));
                continue;
            }
            byte[] data = new byte[p.getLength()];
            System.arraycopy(p.getData(), p.getOffset(), data, 0, data.length);
            onResponse(data, p.getAddress().getHostAddress(), p.getPort());
        }
    }

    /** Sends one datagram to the remote host and port. */
    protected void send(byte[] data) throws CipherException {
        try {
            if (socket != null && !remoteAddress().equals(socket.getRemoteSocketAddress())) {
                setActive(false);
                setActive(true);
            }
            DatagramSocket s = socket;
            if (s == null)
                throw new CipherException(301, "The component is not active.");
            s.send(new DatagramPacket(data, data.length));
        } catch (IOException e) {
            throw new CipherException(302, CipherException.messageOf(e));
        }
    }

    private InetSocketAddress remoteAddress() throws IOException {
        return new InetSocketAddress(InetAddress.getByName(remoteHost), remotePort);
    }

    /** Waits on lock for up to ms milliseconds; the caller holds lock. */
    protected void waitFor(int ms) {
        try {
            lock.wait(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CipherException(201, "Interrupted.");
        }
    }

    /** Stops receiving. */
    void clear() {
        setActive(false);
    }

    /** One datagram from address:port. */
    public abstract void onResponse(byte[] message, String address, int port);

    public void onError(int errorCode, String message) {
    }
}
