package BellaNo;

/** A '?' parameter marker; index counts the markers of a statement from 0. */
public class ParameterExpression extends TypedValue {
    private final int index;

    public ParameterExpression(int index) {
        super(SqlType.NULL, null);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
