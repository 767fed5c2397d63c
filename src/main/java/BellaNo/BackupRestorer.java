package BellaNo;

/**
 * Keeps a table aside under a backup name and puts it back. The state is 1 while nothing is
 * backed up and 2 while the backup holds the table.
 */
abstract class BackupRestorer {
    protected final Context connection;
    protected final ConnectionHolder logger;
    protected int state = 1;

    protected BackupRestorer(Context connection, boolean useIgnore, ConnectionHolder logger) {
        this.connection = connection;
        this.logger = logger;
    }

    public boolean isState(int state) {
        return this.state == state;
    }

    /** The table's name with "_backup" added, in the same catalog and schema. */
    public TableName getBackupTableName(TableName table) {
        return new TableName(table.getCatalog(), table.getSchema(), table.getName() + "_backup");
    }

    public abstract void backup(TableName table) throws Exception;

    public abstract void restore(TableName table) throws Exception;
}
