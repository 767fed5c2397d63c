package BellaNo;

/**
 * A cursor for a command the data source runs as it is given (queries, DDL).
 */
class PassThroughCursor implements DbCursor {
    private final ConnectionInfo info;
    private final SqlCommand command;

    PassThroughCursor(ConnectionInfo info, SqlCommand command) {
        this.info = info;
        this.command = command;
    }

    @Override
    public SqlCommand getCommand() {
        return command;
    }

    @Override
    public void close() {
    }
}
