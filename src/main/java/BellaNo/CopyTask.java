package BellaNo;

/** Copies a table's rows into another table of the same data source; subclasses decide how. */
abstract class CopyTask {
    protected final Context context;
    protected final ConnectionHolder logger;
    /** The data source the tables are read from and written to. */
    protected final TableCopier db;

    protected CopyTask(Context context, ConnectionHolder logger, int origin) {
        this.context = context;
        this.logger = logger;
        this.db = new TableCopier(context);
    }

    /** Copies src into dst when shouldCopy agrees; returns whether it did. */
    public boolean copy(TableName src, TableName dst, CopySettings settings) throws Exception {
        if (!shouldCopy(settings))
            return false;
        copyRows(src, dst, settings);
        return true;
    }

    protected abstract boolean shouldCopy(CopySettings settings) throws Exception;

    protected abstract void copyRows(TableName src, TableName dst, CopySettings settings) throws Exception;
}
