package BellaNo;

/**
 * Checked error of the data access layer.
 */
public class SqlException extends Exception {
    public SqlException() {
    }

    public SqlException(String message) {
        super(message);
    }
}
