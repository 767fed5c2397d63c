package BellaNo;

/** A data source that prepares commands and runs them. */
interface DatabaseMetadataProvider {
    DbCursor createCursor(SqlCommand command) throws Exception;

    DbResultSet execute(DbCursor cursor, ExecuteOptions options, int iteration) throws Exception;

    /** Tables and views; null arguments match all, types null gives every type. */
    TableDetails[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

    /** Columns of the matching tables; null arguments match all. */
    ColumnDescriptor[] getColumns(String catalog, String schema, String table, String column) throws Exception;

    default CatalogInfo[] getCatalogs() throws Exception {
        return new CatalogInfo[0];
    }

    default SchemaInfo[] getSchemas(String catalog) throws Exception {
        return new SchemaInfo[0];
    }

    default PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        return new PrimaryKeyInfo[0];
    }

    default IndexInfo[] getIndexInfo(String catalog, String schema, String table, int uniqueBit) throws Exception {
        return new IndexInfo[0];
    }

    default PrimaryKeyRow[] getPrimaryKeyRows(String catalog, String schema, String table) throws Exception {
        return new PrimaryKeyRow[0];
    }

    /** Procedures, described by catalog, schema, name, specific name, type and remarks. */
    default ConnectionSettings[] getProcedures(String catalog, String schema, String procedure) throws Exception {
        return new ConnectionSettings[0];
    }

    default ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception {
        return new ProcedureColumnInfo[0];
    }

    /** Functions, described as getProcedures describes procedures. */
    default ConnectionSettings[] getFunctions(String catalog, String schema, String function) throws Exception {
        return new ConnectionSettings[0];
    }

    default ProcedureColumnInfo[] getFunctionColumns(String catalog, String schema, String function) throws Exception {
        return new ProcedureColumnInfo[0];
    }

    /** Batches: rows added per statement run together on executeBatch, which gives 1 or 0 per row. */
    default void addBatchStatement(DbCursor cursor, SqlStatement statement) throws Exception {
        throw new UnsupportedOperationException("This data source does not run batches.");
    }

    default void addBatchWithParams(DbCursor cursor, SqlStatement statement, ExecuteOptions options) throws Exception {
        throw new UnsupportedOperationException("This data source does not run batches.");
    }

    default void clearBatch() throws Exception {
    }

    default int[] executeBatch() throws Exception {
        return new int[0];
    }

    default int getRowStatus(int index) {
        return 1;
    }

    default Exception getRowError(int index) {
        return null;
    }

    default int getPendingRowCount() {
        return 0;
    }
}
