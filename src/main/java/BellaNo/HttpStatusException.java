package BellaNo;

/**
 * An HTTP reply with an error status, e.g. 503 while the server is not running. A retryable one
 * carries the delay before the next try.
 */
public class HttpStatusException extends ColumnException {
    private final String statusCode;
    private int retryDelay;

    public HttpStatusException(String statusCode, String message) {
        super("HTTP", message);
        this.statusCode = statusCode;
    }

    public HttpStatusException(Exception cause) {
        super("HTTP", cause.getMessage(), cause);
        this.statusCode = null;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    public void setRetryDelay(int millis) {
        this.retryDelay = millis;
    }
}
