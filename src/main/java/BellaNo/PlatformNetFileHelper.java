package BellaNo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class PlatformNetFileHelper extends AbstractNetFileHelper implements NetFileHelper {


    /**
     * Test to see whether or not the reuse address flag is active on a socket.
     *
     * @return true if the reuse addr flag is set, false otherwise
     */
    @Override
    public boolean isReuseAddress(final DatagramSocket socket) {
        // Any failure, including an unsupported option, is reported as false.
        try {
            return socket.getReuseAddress();
        } catch (final Throwable e) {
            return false;
        }
    }

    /**
     * Creates a datagram socket bound to a port.
     *
     * @param bindAddress  Local address to bind to.
     * @param port         port number, 0 equals a free port assigned by the OS.
     * @param reuseAddress Flag to enable address reuse.
     * @return Datagram socket bound to a port.
     * @throws IOException Creating socket failed.
     */
    @Override
    public DatagramSocket createBoundSocket(final InetAddress bindAddress, final int port, final boolean reuseAddress) throws IOException {
        DatagramSocket socket = null;
        try {
            // The socket is created unbound so that the reuse flag can be set before bind. The
            // flag only takes effect if it is set before binding.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(reuseAddress);

            final InetSocketAddress localSockAddr = new InetSocketAddress(bindAddress, port);
            socket.bind(localSockAddr);
            return socket;
        } catch (final Throwable e) {
            // Fall back to a plain bound socket; the reuse address flag is not set here.
            if (socket != null) socket.close();
            return new DatagramSocket(port, bindAddress);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File[] listFileRoots() {
        return File.listRoots();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RandomAccessFile openRandomAccessFile(final String path, final long offset) throws IOException {
        // Opens the file read/write, creating it if absent. setLength(offset) drops everything
        // after offset, so writing continues there. Example: a 1000-byte file opened at offset 400
        // becomes 400 bytes, with the pointer at 400.
        final RandomAccessFile result = new RandomAccessFile(path, "rw");
        result.seek(offset);
        result.setLength(offset);
        return result;
    }


}
