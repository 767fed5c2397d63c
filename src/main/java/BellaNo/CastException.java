package BellaNo;

/**
 * A value could not be converted to the type asked for.
 */
public class CastException extends ColumnException {
    public CastException(String code, String description) {
        super(code, description);
    }
}
