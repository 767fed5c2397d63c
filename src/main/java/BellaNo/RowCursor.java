/*
 * Forward-only row position over columnar results that starts before the first row; advance must
 * run before getValue reads the current row.
 */
package BellaNo;

class RowCursor
{
    private int rowIndex;
    private ColumnarResults source;

    public RowCursor(ColumnarResults source)
    {
        this.source = source;
        this.rowIndex = -1;
    }

    public void advance() throws Exception
    {
        rowIndex++;
    }

    public boolean isLast() throws Exception
    {
        // With no rows this is true before any advance, since -1 >= -1.
        return rowIndex >= source.getRowCount() - 1;
    }

    public Object getValue(int columnIndex) throws Exception
    {
        return source.getColumn(columnIndex).getValue(rowIndex);
    }
}
