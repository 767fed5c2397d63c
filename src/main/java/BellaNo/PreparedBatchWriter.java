package BellaNo;

import java.sql.PreparedStatement;

/**
 * Writes the rows of a result set to a table with one prepared statement, run once per row in
 * batches. A row's values are those of the columns the mapping selects (entries of -1 are skipped),
 * in mapping order; the statement's @p1, @p2, ... parameters take them in the order they appear.
 */
abstract class PreparedBatchWriter {
    protected final Context context;
    protected final ConnectionHolder connectionHolder;
    protected final int timeout;

    protected PreparedBatchWriter(Context context, ConnectionHolder connectionHolder, int timeout) {
        this.context = context;
        this.connectionHolder = connectionHolder;
        this.timeout = timeout;
    }

    public abstract QueryResult execute(DbResultSet rows, TableInfo table, ColumnDescriptor[] columns, Integer[] mapping,
            WriteOptions options) throws Exception;

    protected abstract String buildStatementSql(TableInfo table, ColumnDescriptor[] columns, Integer[] mapping,
            WriteOptions options) throws Exception;

    /** Prepares the statement buildStatementSql gives, with its @pN parameters as JDBC markers. */
    protected PreparedStatement prepareStatement(TableInfo table, ColumnDescriptor[] columns, Integer[] mapping,
            WriteOptions options) throws Exception {
        String sql = buildStatementSql(table, columns, mapping, options);
        if (connectionHolder != null)
            connectionHolder.log(4, Messages.get("Trace"), "Preparing statement: {0}", sql);
        PreparedStatement st = context.prepareStatement(sql.replaceAll("@p\\d+", "?"));
        st.setQueryTimeout(Math.max(timeout, 0));
        return st;
    }

    /** Runs the statement for every row, options.limit rows per batch; the count is the rows changed. */
    protected QueryResult runStatement(PreparedStatement st, DbResultSet rows, ColumnDescriptor[] columns, Integer[] mapping,
            WriteOptions options) throws Exception {
        QueryResult result = new QueryResult();
        int[] map = new int[mapping.length];
        int selected = 0;
        for (int i = 0; i < mapping.length; i++) {
            map[i] = mapping[i] == null ? -1 : mapping[i];
            if (map[i] != -1)
                selected++;
        }
        int pending = 0;
        while (rows.next()) {
            Object[] values = new Object[selected];
            int k = 0;
            for (int i = 0; i < map.length; i++) {
                if (map[i] != -1)
                    values[k++] = rows.getValue(map[i], columns[map[i]].getDataType());
            }
            addBatchRow(st, values, map);
            if (++pending == options.limit) {
                result.count += sum(st.executeBatch());
                pending = 0;
            }
        }
        if (pending > 0)
            result.count += sum(st.executeBatch());
        return result;
    }

    protected void addBatchRow(PreparedStatement st, Object[] values, int[] mapping) throws Exception {
        for (int i = 0; i < values.length; i++)
            st.setObject(i + 1, values[i]);
        st.addBatch();
    }

    private static int sum(int[] counts) {
        int total = 0;
        for (int c : counts)
            total += c == java.sql.Statement.SUCCESS_NO_INFO ? 1 : Math.max(c, 0);
        return total;
    }
}
