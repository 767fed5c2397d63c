package BellaNo;

/** A '?' parameter marker; index counts the markers of a statement from 0. */
public class ParameterExpression extends TypedValue {
    private final int index;
    private Object value;
    private boolean bound;

    public ParameterExpression(int index) {
        super(SqlType.NULL, null);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /** Binds a value: rendered, the marker is then that value as a literal. */
    public void bind(Object value) {
        this.value = value;
        this.bound = true;
    }

    public boolean isBound() {
        return bound;
    }

    public Object getBoundValue() {
        return value;
    }
}
