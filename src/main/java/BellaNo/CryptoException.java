package BellaNo;

/**
 * Checked failure of a cryptographic engine: an unknown algorithm, a bad key or failed processing.
 */
public class CryptoException extends Exception {

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
