package BellaNo;

/**
 * A forward-only cursor over text rows.
 */
abstract class RowCursorBase {

    /** The 0-based column of a label, or -1. */
    public abstract int findColumn(String columnLabel);

    public abstract boolean next();

    public abstract String getString(int i) throws ColumnException;
}
