package BellaNo;

/**
 * Runtime exception that can carry a numeric error code.
 */
public class CodedException extends RuntimeException {

    private int errorCode;

    public CodedException(CipherException e) {
        super(e.getMessage(), e);
        errorCode = e.getErrorCode();
    }

    /**
     * The error code stays 0 when this constructor is used.
     */
    public CodedException(String msg, Exception innerException) {
        super(msg, innerException);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
