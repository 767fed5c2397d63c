package BellaNo;

import java.sql.PreparedStatement;

class UpsertExecutor extends BaseExecutor {
    public UpsertExecutor(Context context, ConnectionHolder connection, int pollTimeout) {
        super(context, connection, pollTimeout);
    }

    @Override
    public UpsertResult executeUpsert(DbResultSet dbrs, TableInfo tableDesc, ColumnDescriptor[] columns,
                                      Integer[] columnMapping, ColumnDescriptor2 options) throws Exception {

        PreparedStatement st = null;

        UpsertResult result;
        try {
            // The prepare and transaction sequence runs under the context lock, so only one upsert
            // per context proceeds at a time.
            synchronized (context.getLock()) {
                st = prepareStatement(tableDesc, columns, columnMapping, options);

                // Works on a copy with a negative batch size clamped to 0. The caller's options
                // are not changed, and the hooks and transaction calls still get the original.
                ColumnDescriptor2 savOptions = options.copy();

                if (savOptions.batchSize < 0)
                    savOptions.batchSize = 0;

                // The auto-commit state is captured before the transaction and restored in
                // finally, whether commit or rollback ran.
                boolean isAutoCommit = context.isAutoCommit();
                try {
                    SqlTableUtils.beginTransaction(context, false, options.keepOpen, listener);
                    try {
                        context.beforeUpsert(tableDesc, options);
                        result = makeDevice(st, dbrs, columns, columnMapping, savOptions);
                    } finally {
                        context.afterUpsert(tableDesc, options);
                    }

                    SqlTableUtils.commitTransaction(context, false, options.keepOpen, listener);
                } catch (Exception ex) {
                    SqlTableUtils.rollbackTransaction(context, true, options.keepOpen, listener, ex);
                    throw ex;
                } finally {
                    SqlTableUtils.setAutoCommit(context, isAutoCommit);
                }
            }
        } finally {
            // The statement is closed after the lock is released, on success or failure.
            if (st != null) {
                st.close();
            }
        }
        // A null result is replaced by an empty UpsertResult, so callers never get null.
        return (result != null) ? result : new UpsertResult();
    }

    @Override
    protected String buildSqlText(TableInfo tableDesc, ColumnDescriptor[] columns, Integer[] columnMapping, ColumnDescriptor2 options) throws Exception {
        return null;
    }

    @Override
    protected PreparedStatement prepareStatement(TableInfo tableDesc, ColumnDescriptor[] columns,
                                                 Integer[] columnMapping, ColumnDescriptor2 options) throws Exception {

        if (listener != null)
            listener.recordTriple(4, Messages.TRACE_SOURCE.get(context.getLocale()),
                    "Preparing upsert statement.");

        return context.createStatement(tableDesc, columns, columnMapping);
    }

    @Override
    protected void addBatchRow(PreparedStatement st, Object[] srcRow, int[] columnMapping) throws Exception {
        context.bindParams(st, srcRow);
        st.addBatch();
    }
}
