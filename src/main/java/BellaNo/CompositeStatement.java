/*
 * Runs a fixed list of statements one at a time behind the single QueryStatement interface. An
 * index marks the current statement: advance moves it on and copies that statement's command text,
 * parameters and settings into this object, execute runs the current one and wraps its result, and
 * close closes all of them and drops the list.
 */
package BellaNo;

public class CompositeStatement extends QueryStatement {
    private QueryStatement[] statements;
    private ResultSetWrapper activeResult;
    private int index = -1;

    public CompositeStatement(ConnectionContext connection, QueryStatement[] statements) throws Exception {
        this.connection = connection;
        this.statements = statements;
        this.activeResult = null;
        // The index starts at 0 here rather than the field's -1, so the first statement is current
        // at once and the first advance moves to the second; with two statements advance returns
        // true (index 1), then false (index 2, parked at -2).
        this.index = 0;
    }

    // Moves to the next statement and copies its state; returns false once all are used.
    public boolean advance() {
        QueryStatement next;
        this.index++;
        if (this.index > -1 && this.index < this.statements.length) {
            next = this.currentStatement();
            this.commandText = next.getCommandText();
            this.parameters = next.getParameters();
            this.settings = next.getSettings();
            return true;
        }
        this.commandText = null;
        // Once parked at -2, a later advance lifts the index only to -1, which still fails the
        // range test, so the list stays exhausted.
        this.index = -2;
        return false;
    }

    public QueryStatement currentStatement() {
        QueryStatement statement = null;
        if (this.statements == null) {
            return null;
        }
        if (this.index < this.statements.length && this.index >= 0) {
            statement = this.statements[this.index];
        }
        return statement;
    }

    @Override
    public DbResultSet execute(ExecuteOptions options) throws Exception {
        this.options = options;
        QueryStatement statement = this.currentStatement();
        // With no current statement, after the list runs out or after close, execution fails with
        // ColumnException.
        if (statement == null) {
            throw new ColumnException("CDataStatement", Messages.localize("No statement to execute."));
        }
        DbResultSet result = statement.execute(this.options);
        this.activeResult = new ResultSetWrapper(this, result);
        return this.activeResult;
    }

    @Override
    public int getFlags() {
        int flags = 0;
        if (this.statements == null) return flags;
        for (QueryStatement queryStatement : this.statements) {
            // Bitwise OR over all statements, so a flag is set when any statement sets it; the
            // result is 0 when the list is null.
            flags = flags | queryStatement.getFlags();
        }
        return flags;
    }

    @Override
    public void close() throws Exception {
        Exception exception = null;
        if (this.statements != null) {
            int count = this.statements.length;
            int i = 0;
            while (i < count) {
                QueryStatement queryStatement = this.statements[i];
                try {
                    queryStatement.close();
                }
                catch (Exception closeError) {
                    // Only the first close failure is kept so that every statement still gets its
                    // close call; it is rethrown after the state below is reset.
                    if (exception == null) {
                        exception = closeError;
                    }
                }
                ++i;
            }
            this.index = -1;
            this.statements = null;
            this.commandText = null;
        }
        if (exception == null) return;
        throw exception;
    }

    @Override
    protected DbResultSet createResult() throws Exception {
        return null;
    }
}
