package BellaNo;

/**
 * A statement prepared for running.
 */
class SqlCommand {
    private final SqlStatement statement;
    private final int flags;

    SqlCommand(SqlStatement statement, int flags) {
        this.statement = statement;
        this.flags = flags;
    }

    public SqlStatement getStatement() {
        return statement;
    }
}
