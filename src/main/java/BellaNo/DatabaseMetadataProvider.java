package BellaNo;

/** A data source that prepares commands and runs them. */
interface DatabaseMetadataProvider {
    DbCursor prepare(SqlCommand command) throws Exception;

    DbResultSet execute(DbCursor cursor, ExecuteOptions options, int iteration) throws Exception;
}
