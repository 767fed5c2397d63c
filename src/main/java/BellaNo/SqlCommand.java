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

    /** The SQL text to run: the statement's own text when it has one, else the statement rendered. */
    public String getText() {
        if (statement.getSql() != null) return statement.getSql();
        return QueryBuilder.create().render(statement.getStatement());
    }

    /** Whether the statement returns rows. */
    public boolean isQuery() {
        return statement != null && (statement.getType() == QueryType.SELECT || statement.getType() == QueryType.MEMORYQUERY);
    }
}
