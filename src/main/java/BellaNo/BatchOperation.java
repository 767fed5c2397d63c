package BellaNo;

/** An operation applied to a table with the rows (or columns) of a result set. */
public interface BatchOperation {
    BatchResult executeBatch(DbResultSet rowSet, TableName table, WriteOptions options) throws Exception;
}
