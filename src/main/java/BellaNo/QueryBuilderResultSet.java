package BellaNo;

/**
 * The rows of a query that a builder ran: the source's result, read through, with the end of the
 * rows noted and the columns mapped for wrappers such as CdcColumnMapper.
 */
class QueryBuilderResultSet implements DbResultSet {
    private final DbResultSet cursor;
    private boolean eof;

    QueryBuilderResultSet(DbResultSet cursor) {
        this.cursor = cursor;
    }

    @Override
    public ColumnDescriptor[] getColumns() throws Exception {
        return cursor.getColumns();
    }

    @Override
    public boolean next() throws Exception {
        eof = !cursor.next();
        return !eof;
    }

    @Override
    public boolean isEof() {
        return eof;
    }

    @Override
    public Object getValue(int index, int type) throws Exception {
        return cursor.getValue(index, type);
    }

    @Override
    public Object getObject(int column) throws Exception {
        return cursor.getObject(column);
    }

    @Override
    public Object getValueAt(int column, int length) throws Exception {
        return cursor.getValueAt(column, length);
    }

    @Override
    public boolean isNullAt(int column) throws Exception {
        return cursor.isNullAt(column);
    }

    @Override
    public int getRowCount() throws Exception {
        return cursor.getRowCount();
    }

    @Override
    public int getUpdateCount() {
        return cursor.getUpdateCount();
    }

    @Override
    public void setFilter(RowFilter filter) {
        cursor.setFilter(filter);
    }

    @Override
    public void close() throws Exception {
        cursor.close();
    }

    /** The column as this result gives it. */
    MappedColumn mapColumn(ColumnDescriptor column) {
        return new MappedColumn(column, column.getCatalog(), column.getSchema(), column.getTableName(), column.getSource());
    }

    /** The column placed in the given catalog, schema, table and source. */
    MappedColumn mapColumn(ColumnDescriptor column, String catalog, String schema, String table, String source) {
        return new MappedColumn(column, catalog, schema, table, source);
    }
}
