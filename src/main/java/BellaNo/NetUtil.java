package BellaNo;

import java.net.Socket;
import java.util.Hashtable;

/**
 * Socket and table helpers.
 */
public class NetUtil {
    public static KeyEnumeration keysOf(Hashtable table) {
        return new KeyEnumeration(table.keys());
    }

    /** The remote address of the socket as text. */
    public static String hostOf(Socket socket) {
        return socket.getInetAddress().getHostAddress();
    }

    public static int portOf(Socket socket) {
        return socket.getPort();
    }
}
