package BellaNo;

/**
 * An error of a named kind (e.g. "Transport"), kept as the cause of a wrapping exception.
 */
public class ErrorInfo extends Exception {
    public ErrorInfo(String kind, String message) {
        super(kind + ": " + message);
    }
}
