package BellaNo;

/**
 * Error with a numeric code. Unchecked: several callers throw it from methods that declare nothing.
 */
public class CipherException extends RuntimeException {
    private final int errorCode;

    public CipherException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public CipherException(String message) {
        this(0, message);
    }

    public CipherException(Throwable cause) {
        super(messageOf(cause), cause);
        this.errorCode = cause instanceof CipherException ? ((CipherException) cause).errorCode : 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The throwable's message, or its class name when it has none. */
    public static String messageOf(Throwable t) {
        if (t == null) return "";
        String m = t.getMessage();
        return m == null || m.isEmpty() ? t.getClass().getName() : m;
    }
}
