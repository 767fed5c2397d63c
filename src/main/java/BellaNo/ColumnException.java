/*
 * Checked exception that pairs a source error code with a description; the description is also the
 * exception message.
 */
package BellaNo;

/**
 * Checked error with a source code and a description.
 */
public class ColumnException extends Exception {
    private final String code;
    private final String description;

    public ColumnException(String code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }

    public ColumnException(String code, String description, Throwable cause) {
        this(code, description);
        // initCause works here because the delegated constructor sets no cause; a second initCause
        // call on the same object would throw.
        initCause(cause);
    }

    public String getErrorCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
