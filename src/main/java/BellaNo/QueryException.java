/*
 * Defines a checked exception offering the usual Exception constructors, each forwarding its
 * message and cause unchanged to the superclass.
 */
package BellaNo;

public class QueryException extends Exception {
    public QueryException() {
    }

    public QueryException(final String message) {
        super(message);
    }

    public QueryException(final Throwable cause) {
        super(cause);
    }

    public QueryException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
