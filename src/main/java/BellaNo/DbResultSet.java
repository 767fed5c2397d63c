package BellaNo;

/**
 * Rows of a query result.
 */
interface DbResultSet {
    ColumnDescriptor[] getColumns() throws Exception;

    /** Moves to the next row; false after the last. */
    boolean next() throws Exception;

    /** The value at the 0-based column of the current row, converted to the given JDBC type. */
    Object getValue(int index, int type) throws Exception;

    /** Rows changed by a statement that returns no rows. */
    int getUpdateCount();

    void close() throws Exception;

    /** The value at the 0-based column of the current row, as the source gives it. */
    default Object getObject(int column) throws Exception {
        return getValue(column, java.sql.Types.OTHER);
    }

    /**
     * The value at the column of the current row. Wrappers pass the second argument on to their
     * source; AbstractResultSet reads it as a length, -99 for the column's own.
     */
    default Object getValueAt(int column, int length) throws Exception {
        return getObject(column);
    }

    default int getColumnCount() {
        try {
            return getColumns().length;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Rows held by the result; -1 when the source does not tell. */
    default int getRowCount() throws Exception {
        return -1;
    }

    /** Whether next has passed the last row. */
    default boolean isEof() throws Exception {
        throw new UnsupportedOperationException("This result does not track its end.");
    }

    default boolean isNullAt(int column) throws Exception {
        return getObject(column) == null;
    }

    default void setFilter(RowFilter filter) {
        throw new UnsupportedOperationException("This result does not filter rows.");
    }

    /** Moves to the previous row; false when there is none to go back to. */
    default boolean previous() throws Exception {
        return false;
    }

    /** Moves to the 0-based row; false when the result cannot go there. */
    default boolean seekRow(int row) throws Exception {
        return false;
    }

    /** The row index before the first row. */
    default int getStartRow() {
        return -1;
    }

    default void setListener(RowListener listener) {
    }
}
