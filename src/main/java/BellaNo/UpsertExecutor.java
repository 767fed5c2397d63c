/*
 * Batch writer that runs an upsert: under the context lock it prepares a statement through the
 * context and runs the rows inside a transaction, which is committed on success and rolled back on
 * any exception. beginTableOp and endTableOp bracket the run, and the auto-commit setting read
 * beforehand is restored at the end. buildStatementSql returns null, while the statement comes
 * from context.createStatement; each batch row is bound through context.bindParams.
 */
package BellaNo;

import java.sql.PreparedStatement;

class UpsertExecutor extends PreparedBatchWriter {
    public UpsertExecutor(Context context, ConnectionHolder connection, int pollTimeout) {
        super(context, connection, pollTimeout);
    }

    @Override
    public QueryResult execute(DbResultSet dbrs, TableInfo tableDesc, ColumnDescriptor[] columns,
                                      Integer[] columnMapping, WriteOptions options) throws Exception {

        PreparedStatement st = null;

        QueryResult result;
        try {
            // All statement work happens under the context lock, so executors sharing a context
            // cannot run their transactions at the same time.
            synchronized (context.getLock()) {
                st = prepareStatement(tableDesc, columns, columnMapping, options);

                // The limit is changed on a copy, so the caller's options keep their value; a
                // negative limit such as -1 reaches runStatement as 0.
                WriteOptions savOptions = options.copy();

                if (savOptions.limit < 0)
                    savOptions.limit = 0;

                // Read before the transaction begins so the finally block can restore it after
                // either commit or rollback.
                boolean isAutoCommit = context.isAutoCommit();
                try {
                    SqlTableUtils.beginTransaction(context, false, options.transactional, connectionHolder);
                    try {
                        context.beginTableOp(tableDesc, options);
                        result = runStatement(st, dbrs, columns, columnMapping, savOptions);
                    } finally {
                        // endTableOp runs even when runStatement throws, and it runs before the
                        // rollback.
                        context.endTableOp(tableDesc, options);
                    }

                    SqlTableUtils.commitTransaction(context, false, options.transactional, connectionHolder);
                } catch (Exception ex) {
                    // Rollback receives the failure, and the same exception is then rethrown to
                    // the caller.
                    SqlTableUtils.rollbackTransaction(context, false, options.transactional, connectionHolder, ex);
                    throw ex;
                } finally {
                    SqlTableUtils.setAutoCommit(context, isAutoCommit);
                }
            }
        } finally {
            // st is still null if prepareStatement threw; the close happens after the lock has
            // been released.
            if (st != null) {
                st.close();
            }
        }
        // A null result is replaced by an empty QueryResult, so callers never get null.
        return (result != null) ? result : new QueryResult();
    }

    @Override
    protected String buildStatementSql(TableInfo tableDesc, ColumnDescriptor[] columns, Integer[] columnMapping, WriteOptions options) throws Exception {
        return null;
    }

    @Override
    protected PreparedStatement prepareStatement(TableInfo tableDesc, ColumnDescriptor[] columns,
                                                 Integer[] columnMapping, WriteOptions options) throws Exception {

        // The trace line is written only when a connection holder exists, and preparing the
        // statement does not depend on it.
        if (connectionHolder != null)
            connectionHolder.log(4, Messages.get("Trace"),
                    "Preparing upsert statement.");

        return context.createStatement(tableDesc, columns, columnMapping);
    }

    @Override
    protected void addBatchRow(PreparedStatement st, Object[] srcRow, int[] columnMapping) throws Exception {
        // The source row's values are bound through the context, then queued in the statement's
        // batch.
        context.bindParams(st, srcRow);
        st.addBatch();
    }
}
