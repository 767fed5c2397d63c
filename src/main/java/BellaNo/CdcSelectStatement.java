/*
 * Applies result-set rows to a table as key-matched deletes, or as soft deletes that set
 * _cdatasync_deleted, inside one transaction. execute prepares a statement, runs it between
 * beginTableOp and endTableOp under the context lock, then commits or rolls back.
 * buildStatementSql renders that SQL with @p parameters for the key columns.
 */
package BellaNo;

import java.sql.PreparedStatement;

class CdcSelectStatement extends PreparedBatchWriter {
    public CdcSelectStatement(Context context, ConnectionHolder connectionHolder, int fetchSize) {
        super(context, connectionHolder, fetchSize);
    }

    @Override
    public QueryResult execute(DbResultSet dbSet, TableInfo table, ColumnDescriptor[] columnsInfo, Integer[] primaryKeyIndexes,
            WriteOptions config) throws Exception {
        QueryResult errors = null;
        PreparedStatement statement = null;

        try {
            // The whole prepare, run and commit sequence holds the context lock, so calls sharing
            // a context run one at a time.
            synchronized (context.getLock()) {
                statement = prepareStatement(table, columnsInfo, primaryKeyIndexes, config);

                // Works on a copy, so clamping a negative limit to 0 leaves the caller's config
                // unchanged.
                WriteOptions clonedOptions = config.copy();
                if (clonedOptions.limit < 0)
                    clonedOptions.limit = 0;

                // The auto-commit state read here is restored in the finally block after commit or
                // rollback.
                boolean autoCommit = context.isAutoCommit();
                try {

                    SqlTableUtils.beginTransaction(context, false, config.transactional, connectionHolder);

                    try {
                        context.beginTableOp(table, config);
                        errors = runStatement(statement, dbSet, columnsInfo, primaryKeyIndexes, clonedOptions);
                    } finally {
                        context.endTableOp(table, config);
                    }

                    SqlTableUtils.commitTransaction(context, false, config.transactional, connectionHolder);
                } catch (Exception e) {
                    // Rollback runs for a failure in begin, run or commit, and the original
                    // exception is then rethrown.
                    SqlTableUtils.rollbackTransaction(context, false, config.transactional, connectionHolder, e);
                    throw e;
                } finally {
                    SqlTableUtils.setAutoCommit(context, autoCommit);
                }
            }
        } finally {
            if (statement != null) {
                statement.close();
            }
        }

        // A run that yields no result still returns an empty QueryResult, never null.
        if (errors == null)
            errors = new QueryResult();

        return errors;
    }

    @Override
    protected String buildStatementSql(TableInfo table, ColumnDescriptor[] columnDescriptors, Integer[] primaryKeyIndexes, WriteOptions config)
            throws Exception {
        Expression where = null;

        // Builds key = @pN terms joined by AND; N is position i + 1, not a key count, so
        // primaryKeyIndexes [-1, 2, 0] gives column 2 = @p2 AND column 0 = @p3. primaryKeyIndexes
        // must be at least as long as columnDescriptors.
        for (int i = 0; i < columnDescriptors.length; i++) {
            if (primaryKeyIndexes[i] == -1)
                continue;

            ColumnReference left = new ColumnReference(columnDescriptors[primaryKeyIndexes[i]].getName());
            ColumnReference right = new ColumnReference("@p" + (i + 1));

            if (where == null)
                where = new ComparisonNode(left, ComparisonOperator.EQUAL, right);
            else
                where = new LogicalNode(where, CombineOperator.And, new ComparisonNode(left, ComparisonOperator.EQUAL, right));
        }

        // SoftDelete sets the deleted flag column to true on matching rows. Every other mode builds a
        // DeleteStatement with the same key condition.
        if (Strings.equalsIgnoreCase(config.mode, "SoftDelete")) {
            UpdateStatement updateSql = new UpdateStatement(null);
            updateSql.setTable(table);

            ColumnList<ColumnReference> columns = new ColumnList();
            // The flag is whatever context.convertValue returns for true with these arguments,
            // stored as BOOLEAN text.
            TypedValue value = new TypedValue(SqlType.BOOLEAN, String.valueOf(this.context.convertValue(true, 1 << 4, 0)));


            columns.add(new ColumnReference("_cdatasync_deleted", value));
            updateSql.getAssignments().addAll(columns);
            updateSql.setWhere(where);

            return context.toSql(updateSql);
        } else {
            DeleteStatement sql = new DeleteStatement(null);
            sql.setTable(table);
            sql.setWhere(where);

            return context.toSql(sql);
        }
    }
}
