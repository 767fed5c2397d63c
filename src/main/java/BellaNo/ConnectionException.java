package BellaNo;

/**
 * A stream failed to connect, read, write or flush.
 */
public class ConnectionException extends QueryException {
    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
