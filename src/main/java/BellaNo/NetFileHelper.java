/*
 * Declares platform calls for datagram sockets (reading the reuse-address setting, creating a
 * bound socket) and for files (listing roots, opening a random-access file at an offset).
 */
package BellaNo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Platform socket and file operations.
 */
public interface NetFileHelper {
    boolean isReuseAddress(DatagramSocket socket);

    DatagramSocket createBoundSocket(InetAddress bindAddress, int port, boolean reuseAddress) throws IOException;

    File[] listFileRoots();

    RandomAccessFile openRandomAccessFile(String path, long offset) throws IOException;
}
