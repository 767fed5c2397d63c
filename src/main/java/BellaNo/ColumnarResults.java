package BellaNo;

/**
 * A result kept column by column.
 */
interface ColumnarResults {

    int getRowCount() throws Exception;

    Column getColumn(int index) throws Exception;

    /** One column's values by row. */
    interface Column {
        Object getValue(int row) throws Exception;
    }
}
