/*
 * Base of runnable statements. execute stores the options, calls validate, and returns
 * createResult. By default createResult calls buildQuery, which throws a not-supported error, so a
 * subclass must override one of the two. close releases the held cursor once.
 */
package BellaNo;

/**
 * A statement run on a connection: execute validates it and builds its result. Subclasses
 * supply the checks (validate) and the result (buildQuery or createResult).
 */
public abstract class QueryStatement extends BaseStatement {
    protected ConnectionContext connection;
    protected String commandText;
    protected Object parameters;
    protected Object settings;
    protected ExecuteOptions options;
    protected ExecuteOptions sql;
    protected boolean strict;
    protected SqlStatement statement;
    protected DbCursor cursor;

    protected QueryStatement() {
        super((ParseContext) null);
    }

    public String getCommandText() {
        return commandText;
    }

    public Object getParameters() {
        return parameters;
    }

    public Object getSettings() {
        return settings;
    }

    public DbResultSet execute(ExecuteOptions options) throws Exception {
        this.options = options;
        // options and sql end up holding the same ExecuteOptions.
        this.sql = options;
        // When validate throws, no result is built.
        validate();
        return createResult();
    }

    public int getFlags() {
        return 0;
    }

    public void close() throws Exception {
        if (cursor != null) {
            DbCursor c = cursor;
            // The field is cleared before closing, so a second close, or a failing close, never
            // closes the same cursor again.
            cursor = null;
            c.close();
        }
    }

    protected DbResultSet createResult() throws Exception {
        return buildQuery();
    }

    protected void validate() throws Exception {
    }

    protected DbResultSet buildQuery() throws Exception {
        // The class name serves as the error source; a null commandText is shown as "null".
        throw createError(getClass().getSimpleName(), String.valueOf(commandText));
    }

    /** The error for a statement the connection cannot run. */
    protected Exception createError(String source, String statementKind) {
        return new ColumnException(source, ErrorMessages.format("The {0} statement is not supported by this connection.", statementKind));
    }
}
