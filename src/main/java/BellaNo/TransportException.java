package BellaNo;

/**
 * The transport to the server failed: the connection broke or the HTTP exchange failed.
 */
public class TransportException extends ConnectionException {
    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
