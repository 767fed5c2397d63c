package BellaNo;

/**
 * A struct that misses a required field, or data the protocol cannot decode.
 */
public class RequiredFieldException extends QueryException {
    public RequiredFieldException(String message) {
        super(message);
    }
}
