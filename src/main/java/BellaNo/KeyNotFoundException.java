package BellaNo;

/** A row or item asked for by key does not exist at the source. */
public class KeyNotFoundException extends ColumnException {
    public KeyNotFoundException(String code, String description) {
        super(code, description);
    }
}
