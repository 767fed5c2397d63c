package BellaNo;

/**
 * Changes a table's columns to the types and sizes of a result's columns of the same name.
 * Option bit 1 turns changes on; 4 allows type changes and 8 size changes. Sizes only grow.
 */
abstract class ColumnAlterer implements BatchOperation {
    protected final Context context;
    protected final ConnectionHolder logger;
    /** Bytes per character: character sizes are multiplied by it. */
    protected final int multiplierBytes;

    protected ColumnAlterer(Context context, ConnectionHolder logger, int multiplierBytes) {
        this.context = context;
        this.logger = logger;
        this.multiplierBytes = multiplierBytes;
    }

    /** Changes the column oldColumn of table to the type and size of newColumn. */
    protected abstract void alterColumn(TableName table, ColumnDescriptor oldColumn, ColumnDescriptor newColumn,
            int multiplierBytes) throws Exception;

    protected void trace(ConnectionHolder logger, int level, String text, Object detail) {
        if (logger != null) logger.log(level, "Alter", detail == null ? "{0}" : "{0} {1}", text, detail);
    }

    /** The count of changed columns; a failed change stops the batch and comes back as the error. */
    @Override
    public BatchResult executeBatch(DbResultSet rs, TableName table, WriteOptions options) throws Exception {
        BatchResult result = new BatchResult();
        if (!options.hasOption(1)) return result;
        ColumnDescriptor[] current = context.getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
        for (ColumnDescriptor wanted : rs.getColumns()) {
            ColumnDescriptor old = null;
            for (ColumnDescriptor c : current) {
                if (c.getName().equalsIgnoreCase(wanted.getName())) old = c;
            }
            if (old == null) continue;
            boolean typeChanged = old.getDataType() != wanted.getDataType();
            boolean sizeGrown = !typeChanged && (wanted.getColumnSize() > old.getColumnSize()
                    || wanted.getPrecision() > old.getPrecision() || wanted.getScale() > old.getScale());
            if ((typeChanged && options.hasOption(4)) || (sizeGrown && options.hasOption(8))) {
                try {
                    alterColumn(table, old, wanted, multiplierBytes);
                    result.count++;
                } catch (Exception e) {
                    result.error = e;
                    break;
                }
            }
        }
        return result;
    }
}
