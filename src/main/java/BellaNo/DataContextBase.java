/*
 * handle holds the session state shared by connect, disconnect, closeSession and ColumnDecoder.
 * connect builds config only if configure has not run, attaches a query context, and marks the
 * handle OPEN only after openSession succeeds. checkStatus turns a server status into a
 * ColumnException. rewriteStatement, buildRowValues and ColumnDecoder are helpers for running
 * statements, the last reading column metadata through executeQuery.
 */
package BellaNo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the data contexts that talk to a CLI-service server: configure reads the session
 * settings, connect opens a session (trying again while the failure is retryable) and
 * disconnect closes it. Subclasses open the session and run the statements.
 */
public abstract class DataContextBase {
    /** Tries of a retryable session open. */
    private static final int CONNECT_TRIES = 5;

    /**
     * Set by the constructor. configure builds config from it, and connect takes the query context
     * from it when it is a PooledConnection.
     */
    protected ConnectionInfo connectionInfo;
    protected SessionConfig config;
    /**
     * Null until connect, and disconnect does nothing while it is null. After disconnect it stays
     * set, in the CLOSED state.
     */
    protected HiveConnectionHandle handle;

    protected DataContextBase(ConnectionInfo info) {
        this.connectionInfo = info;
    }

    public void configure() throws Exception {
        config = new SessionConfig(connectionInfo);
    }

    public void connect() throws Exception {
        // configure runs only while config is null, so settings from an explicit configure call
        // are kept.
        if (config == null) {
            configure();
        }
        handle = new HiveConnectionHandle(getClass().getSimpleName(), config.server, config.port);
        handle.queryContext = connectionInfo instanceof PooledConnection
                ? ((PooledConnection) connectionInfo).getQueryContext() : new DriverQueryContext(connectionInfo);
        // Example: a retryable failure on tries 1 to 4 waits and tries again, and the fifth
        // failure is thrown; a non-retryable failure is thrown at once. The wait is 1000 ms unless
        // an HttpStatusException in the cause chain supplies a retry delay, with negative delays
        // taken as 0.
        for (int attempt = 1; ; attempt++) {
            try {
                openSession(handle, config);
                // OPEN is set only after openSession returns, so a failed open never marks the
                // handle open.
                handle.state = ConnectionStates.State.OPEN;
                return;
            } catch (Exception e) {
                if (!isRetryable(e) || attempt >= CONNECT_TRIES) {
                    throw e;
                }
                HttpStatusException status = (HttpStatusException) Strings.findCause(e, HttpStatusException.class);
                Thread.sleep(status == null ? 1000 : Math.max(status.getRetryDelay(), 0));
            }
        }
    }

    public void disconnect() throws Exception {
        if (handle == null) {
            return;
        }
        // closeSession runs only with both a session handle and a client. The finally clears the
        // session handle, closes the transport and marks the handle CLOSED even when closeSession
        // throws, so a second disconnect skips closeSession.
        try {
            if (handle.sessionHandle != null && handle.client != null) {
                closeSession(handle, config);
            }
        } finally {
            handle.sessionHandle = null;
            if (handle.transport != null) {
                handle.transport.close();
            }
            handle.state = ConnectionStates.State.CLOSED;
        }
    }

    /**
     * No failure is retried by default, so connect makes a single try unless a subclass overrides
     * this.
     */
    public boolean isRetryable(Exception ex) {
        return false;
    }

    protected abstract void openSession(HiveConnectionHandle session, SessionConfig connectionConfig) throws ColumnException;

    protected void closeSession(HiveConnectionHandle session, SessionConfig connectionConfig) throws Exception {
        StatusResponse resp;
        // The close request is sent while holding the handle's lock, and the session handle is
        // cleared before the status is checked, so it is gone even when the server reports an
        // error.
        synchronized (session.getLock()) {
            resp = session.client.closeSession(new CloseSessionRequest(session.sessionHandle));
        }
        session.sessionHandle = null;
        checkStatus(resp.getStatus(), connectionConfig);
    }

    protected abstract DbResultSet executeQuery(HiveConnectionHandle session, SessionConfig connectionConfig, String tql) throws Exception;

    protected abstract DbResultSet executeQuery(HiveConnectionHandle session, SessionConfig connectionConfig, String tql, boolean syncExecution) throws Exception;

    /** Throws the server's message unless the call succeeded. */
    protected void checkStatus(StatusStruct status, SessionConfig connectionConfig) throws ColumnException {
        // A null status gives a null code, which is not a success, so the message reads "The
        // server answered null".
        StatusCode code = status == null ? null : status.getStatusCode();
        if (code == StatusCode.SUCCESS_STATUS || code == StatusCode.SUCCESS_WITH_INFO_STATUS) {
            return;
        }
        String message = status == null ? null : status.getErrorMessage();
        throw new ColumnException("[" + getClass().getSimpleName() + "]",
                Strings.isNullOrEmpty(message) ? "The server answered " + code : message);
    }

    /** A parsed statement gets the text the builder renders from its (possibly changed) tree; others stay as they are. */
    protected SqlStatement rewriteStatement(SqlStatement statement, SqlBuilder builder) throws Exception {
        // An unparsed statement is returned as the same object. A parsed one becomes a new
        // SqlStatement with re-rendered text but the same tree and type.
        if (statement.getParsed() == null) {
            return statement;
        }
        return new SqlStatement(builder.render(statement.getParsed()), statement.getParsed(), statement.getType());
    }

    /**
     * The values of the INSERT's first row, one per column: parameters are taken from options in
     * order, other items stay expressions. With a column list, each value goes to its table
     * column's place and columns not listed get null.
     */
    protected static Object[] buildRowValues(ExecuteOptions options, ColumnDescriptor[] columns, ValuesNode values) {
        List<Object> result = new ArrayList<>();
        // With no rows, the result is an array of nulls sized to columns, or an empty array when
        // columns is null.
        if (values == null || values.getRows().isEmpty()) {
            return new Object[columns == null ? 0 : columns.length];
        }
        int next = 0;
        for (Expression e : values.getRows().get(0).getItems()) {
            Object value = e;
            // Parameters are consumed left to right; once options run out, the remaining parameter
            // expressions stay in the row as expressions.
            if (e instanceof ParameterExpression && options != null && next < options.size()) {
                value = options.get(next++).getValue();
            }
            result.add(value);
        }
        ColumnList<PipelineStep> names = values.getColumns();
        // Without a column list or table columns, the values come back in statement order.
        if (names.isEmpty() || columns == null) {
            return result.toArray();
        }
        Object[] row = new Object[columns.length];
        // Names match table columns ignoring case after unquoting. A name matching no column is
        // dropped, and names or values past the shorter list are ignored. Example: columns (a, b,
        // c) with INSERT (c, a) VALUES (1, 2) gives {2, null, 1}.
        for (int i = 0; i < names.size() && i < result.size(); i++) {
            for (int c = 0; c < columns.length; c++) {
                if (Strings.equalsIgnoreCase(columns[c].getColumnName(), Strings.unquote(names.get(i).getName()))) {
                    row[c] = result.get(i);
                }
            }
        }
        return row;
    }

    /** A group of buffered batch rows and its half-open row range [start, end). */
    class RowGroup {
        final StringBuilder rows;
        final Integer[] range;

        RowGroup(StringBuilder rows, Integer[] range) {
            this.rows = rows;
            this.range = range;
        }
    }

    /** Describes a table's columns with DESCRIBE, for servers without column metadata. */
    static class ColumnDecoder {
        private final HiveConnectionHandle handle;
        private final SessionConfig config;
        private final TypeCatalog types;
        private final DataContextBase context;

        ColumnDecoder(HiveConnectionHandle handle, SessionConfig config, TypeCatalog types, DataContextBase context) {
            this.handle = handle;
            this.config = config;
            this.types = types;
            this.context = context;
        }

        ColumnDescriptor[] readColumns(TableName table) throws Exception {
            // Builds `schema`.`name` with backticks doubled inside each part; a missing schema
            // leaves just `name`, and the catalog never takes part.
            StringBuilder name = new StringBuilder();
            for (String part : new String[]{table.getSchema(), table.getName()}) {
                if (!Strings.isNullOrEmpty(part)) {
                    name.append(name.length() > 0 ? "." : "").append('`').append(part.replace("`", "``")).append('`');
                }
            }
            List<ColumnDescriptor> result = new ArrayList<>();
            DbResultSet rs = context.executeQuery(handle, config, "DESCRIBE " + name);
            try {
                while (rs.next()) {
                    String column = Strings.asString(rs.getObject(0));
                    String type = Strings.asString(rs.getObject(1));
                    // Reading stops at the first row with a blank name, a name starting with #, or
                    // a null type, so only the leading column rows become descriptors.
                    if (Strings.isNullOrEmpty(column) || column.startsWith("#") || type == null) {
                        break;
                    }
                    // The size text is cut off before lookup, so "decimal(10,2)" looks up
                    // "decimal", while the full text still goes into the descriptor.
                    String base = type.indexOf('(') > 0 ? type.substring(0, type.indexOf('(')) : type;
                    int code = SqlTypes.toTypeCode(base);
                    // Size, precision, scale and radix come from the catalog for the type code
                    // alone, not from the parenthesized size.
                    TypePrecision p = types.resolve(code, null, null, null);
                    result.add(new ColumnDescriptor(result.size(), table.getCatalog(), table.getSchema(), table.getName(), column,
                            code, p.columnSize, p.precision, p.scale, p.radix, false, true, false, true, false, false, false,
                            Strings.asString(rs.getObject(2)), null, type));
                }
            } finally {
                // The result set is closed even when reading or a type lookup throws.
                rs.close();
            }
            return result.toArray(new ColumnDescriptor[0]);
        }
    }
}
