package BellaNo;

/**
 * Copies a table into another of the same data source: whole (snapshot), once when the target is
 * new (initial), or by adding what the target lacks, by key where it has one (incremental).
 */
class TableCopier {
    private final Context context;

    TableCopier(Context context) {
        this.context = context;
    }

    public ColumnDescriptor[] getColumns(String catalog, String schema, String table, String column) throws Exception {
        return context.getColumns(catalog, schema, table, column);
    }

    /** Replaces dst with a full copy of src. */
    public void copySnapshot(TableName src, TableName dst, CopySettings settings) throws Exception {
        if (SqlTableUtils.tableExists(context, dst))
            SqlTableUtils.dropTable(context, dst);
        copyInitial(src, dst, settings);
    }

    public void copySnapshot(TableName src, ColumnDescriptor[] columns, String cdcColumn, TableName dst, CopySettings settings) throws Exception {
        copySnapshot(src, dst, settings);
    }

    /** Creates dst with the columns of src and copies every row, unless dst exists already. */
    public void copyInitial(TableName src, TableName dst, CopySettings settings) throws Exception {
        if (SqlTableUtils.tableExists(context, dst))
            return;
        ColumnDescriptor[] columns = getColumns(src.getCatalog(), src.getSchema(), src.getName(), null);
        SqlTableUtils.createTable(context, dst, columns, null, null, new WriteOptions());
        SqlTableUtils.copyTableData(context, src, dst);
    }

    public void copyInitial(TableName src, ColumnDescriptor[] columns, String cdcColumn, TableName dst, CopySettings settings) throws Exception {
        copyInitial(src, dst, settings);
    }

    /** Adds the rows of src that dst does not hold yet (by key where dst has one). */
    public void copyIncremental(TableName src, TableName dst, CopySettings settings) throws Exception {
        String s = context.quoteTableName(src);
        String d = context.quoteTableName(dst);
        write(dst, getColumns(dst.getCatalog(), dst.getSchema(), dst.getName(), null), "INSERT INTO " + d + " ",
                "SELECT * FROM " + s + " EXCEPT SELECT * FROM " + d);
    }

    /** Adds the rows of src whose change column is past the newest one in dst (by key where dst has one). */
    public void copyIncremental(TableName src, ColumnDescriptor[] columns, String cdcColumn, TableName dst, CopySettings settings) throws Exception {
        StringBuilder names = new StringBuilder();
        for (ColumnDescriptor column : columns) {
            if (names.length() > 0)
                names.append(", ");
            names.append(context.quoteIdentifier(column.getName()));
        }
        String cdc = context.quoteIdentifier(cdcColumn);
        String d = context.quoteTableName(dst);
        write(dst, columns, "INSERT INTO " + d + " (" + names + ") ", "SELECT " + names + " FROM " + context.quoteTableName(src)
                + " WHERE " + cdc + " > (SELECT MAX(" + cdc + ") FROM " + d + ")");
    }

    /** Runs insert + select; where dst has key columns, writes the selected rows (of the columns given) by key instead. */
    private void write(TableName dst, ColumnDescriptor[] columns, String insert, String select) throws Exception {
        if (!java.util.Arrays.stream(getColumns(dst.getCatalog(), dst.getSchema(), dst.getName(), null)).anyMatch(ColumnDescriptor::isKey)) {
            run(insert + select);
            return;
        }
        Integer[] mapping = java.util.stream.IntStream.range(0, columns.length).boxed().toArray(Integer[]::new);
        DbCursor cursor = context.createCursor(new SqlCommand(SqlStatement.parse(select), 1));
        try {
            new UpsertExecutor(context, null, 0).execute(context.executeCursor(cursor, new ExecuteOptions(), 0),
                    TableInfo.of(dst.getCatalog(), dst.getSchema(), dst.getName()), columns, mapping, new WriteOptions());
        } finally {
            cursor.close();
        }
    }

    private void run(String sql) throws Exception {
        DbCursor cursor = context.createCursor(new SqlCommand(SqlStatement.parse(sql), 1));
        try {
            context.executeCursor(cursor, new ExecuteOptions(), 0).close();
        } finally {
            cursor.close();
        }
    }
}
