/*
 * Only fixes how MetadataResultSet is built. The paged constructor passes no first page, so the
 * rows come through the operation. The page-only constructor passes no statement.
 */
package BellaNo;

/**
 * A server result read column by column (protocol V6 and later).
 */
public class ModernResultSet extends MetadataResultSet {
    public ModernResultSet(SqlStatement statement, TableSchema schema, TOperationHandle operation, HiveConnectionHandle session,
            int fetchSize, int maxRows, NameMapper names, DriverQueryContext settings) throws CastException {
        super(statement, schema, null, operation, session, fetchSize, maxRows, names, settings);
    }

    public ModernResultSet(TableSchema schema, ResultPage page, NameMapper names, DriverQueryContext settings) throws CastException {
        super(null, schema, page, names, settings);
    }
}
