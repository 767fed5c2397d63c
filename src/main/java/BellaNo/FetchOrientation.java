package BellaNo;

/**
 * Where FetchResults reads from; the value is the wire value.
 */
public enum FetchOrientation {
    FETCH_NEXT, FETCH_PRIOR, FETCH_RELATIVE, FETCH_ABSOLUTE, FETCH_FIRST, FETCH_LAST;

    public int getValue() {
        return ordinal();
    }
}
