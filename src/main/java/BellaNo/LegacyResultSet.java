/*
 * Adds no behavior of its own. One constructor forwards a statement, operation and session with a
 * null page; the other forwards a ready page with a null statement. All reading is left to
 * MetadataResultSet.
 */
package BellaNo;

/**
 * A server result read row by row (protocols before V6).
 */
public class LegacyResultSet extends MetadataResultSet {
    public LegacyResultSet(SqlStatement statement, TableSchema schema, TOperationHandle operation, HiveConnectionHandle session,
            int fetchSize, int maxRows, NameMapper names, DriverQueryContext settings) throws CastException {
        super(statement, schema, null, operation, session, fetchSize, maxRows, names, settings);
    }

    public LegacyResultSet(TableSchema schema, ResultPage page, NameMapper names, DriverQueryContext settings) throws CastException {
        super(null, schema, page, names, settings);
    }
}
