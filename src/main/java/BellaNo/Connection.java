package BellaNo;

/**
 * A connection to a data source that statements are prepared and run on.
 */
interface Connection {
    /** Prepares a command at the data source. */
    DbCursor createCursor(SqlCommand command) throws Exception;

    /** Runs a prepared command and opens its result. */
    DbResultSet executeCursor(DbCursor cursor, ExecuteOptions options, int iteration) throws Exception;

    /** Columns of the matching tables; null arguments match all. */
    ColumnDescriptor[] getColumns(String catalog, String schema, String table, String column) throws Exception;
}
