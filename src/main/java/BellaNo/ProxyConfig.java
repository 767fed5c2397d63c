package BellaNo;

/**
 * A proxy the SSH connection goes through. Types as FirewallType: 1 HTTP tunnel, 2 SOCKS4, 3 SOCKS5.
 */
public class ProxyConfig {
    public final int type;
    public final String host;
    public final int port;
    public final String user;
    public final String password;

    public ProxyConfig(int type, String host, int port, String user, String password) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }
}
