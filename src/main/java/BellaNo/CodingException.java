package BellaNo;

/**
 * Checked error of a text or binary encoding step.
 */
public class CodingException extends Exception {
    public CodingException(String message) {
        super(message);
    }
}
