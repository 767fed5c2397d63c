/*
 * Answers COM_QUERY. A SHOW [FULL] COLUMNS text is answered directly from ColumnsFetcher rows. Any
 * other text is parsed into statements, and each one is wrapped in a ServerStatement whose body
 * builds the real statement only when it runs. The statements then run in order, and each gets a
 * result set or an OK reply. Every reply except the last is sent inside the loop, and the last one
 * is returned to the caller.
 */
package BellaNo;

import java.util.Vector;
import java.util.regex.Matcher;

/**
 * COM_QUERY: runs each statement of the text on the database it names (through the resolver's
 * rules) and answers with a result set or OK per statement.
 */
final class QueryCommand extends AbstractDatabaseResolver {
	/**
	 * The same object as the inherited context, typed as ServerSession so that the default
	 * database and the server's users can be changed.
	 */
	private final ServerSession server;

	QueryCommand(ServerSession context, Session session) {
		super(context, session);
		this.server = context;
	}

	@Override
	public CommandResult execute(CommandPacket packet) throws Exception {
		String text = packet.getText();
		session.log(2, context.getConnectionId(), "COM_QUERY " + text);
		// When group 3 matched, group 2 holds the database and group 3 the table; otherwise group
		// 2 is the table and group 4 the database.
		Matcher show = Parser.SHOW_COLUMNS.matcher(text);
		if (show.matches())
			return showColumns(show.group(1) != null, show.group(3) != null ? show.group(3) : show.group(2),
					show.group(3) != null ? show.group(2) : show.group(4));
		ExecuteOptions params = new ExecuteOptions();
		// The parse also fills params, and those same options are later passed to every run.
		SqlStatement[] statements = parser.parse(text, params, context.getDefaultDatabase());
		QueryStatement[] runs = new QueryStatement[statements.length];
		for (int i = 0; i < statements.length; i++) {
			SqlStatement statement = statements[i];
			// Resolved when run, so a USE earlier in the text chooses the database of later statements.
			runs[i] = new ServerStatement(statement, new SqlCommand(statement, 0).isQuery(), options -> {
				QueryStatement run = create(statement);
				DbResultSet result = run.execute(options);
				// Attaching the statement's cursor to its result keeps the cursor with the rows
				// the reply reads.
				return run.cursor == null ? result : new ResultSetWrapper(run.cursor, result);
			});
		}
		// A single statement runs by itself; several go through a CompositeStatement that executes
		// whichever one is current.
		QueryStatement run = runs.length == 1 ? runs[0] : new CompositeStatement(null, runs);
		for (int i = 0;; i++) {
			// Read before execute, so the current statement is the one that execute runs.
			QueryStatement current = run instanceof CompositeStatement ? ((CompositeStatement) run).currentStatement() : run;
			DbResultSet result = run.execute(params);
			// For example, with three statements, i = 0 and 1 send their replies and i = 2 is
			// returned.
			boolean more = i < runs.length - 1;
			CommandResponse reply;
			// A statement that failed still gets a result set when its result has columns.
			if (((ServerStatement) current).query || current.statement.getError() != null && result.getColumnCount() > 0) {
				RowSetResponse rows = new RowSetResponse(text, ResultSetBuilder.build(result, context.getSettings()), result);
				reply = new ResultResponse(session, context, rows, more);
			} else {
				// A negative update count is reported as 0 rows.
				reply = new OkResponse(context, new OkPacket(Math.max(result.getUpdateCount(), 0), 0, 0, ""), more);
			}
			if (!more)
				return reply;
			// The reply must be sent before advance moves the composite on to the next statement.
			reply.send();
			((CompositeStatement) run).advance();
		}
	}

	/** The runnable form of one statement: USE, SET, COMMIT, ROLLBACK and CREATE USER are done here. */
	private QueryStatement create(SqlStatement statement) throws Exception {
		BaseStatement parsed = statement.getStatement();
		if (parsed instanceof UseStatement) {
			String name = ((UseStatement) parsed).getName();
			// The name is resolved when the statement is built, but the default database changes
			// only when the statement runs.
			resolveDatabase(name);
			return new ServerStatement(statement, false, options -> {
				server.setDefaultDatabase(context.getDatabases().get(name).getName());
				return new RowList(null);
			});
		}
		// These are answered with an empty result and reach no database.
		if (parsed instanceof SetStatement || parsed instanceof CommitStatement || parsed instanceof RollbackStatement)
			return new ServerStatement(statement, false, options -> new RowList(null));
		if (parsed instanceof CreateStatement && ((CreateStatement) parsed).getType() == CreateKind.USER) {
			CreateStatement create = (CreateStatement) parsed;
			return new ServerStatement(statement, false, options -> {
				CreateUserStatement log = new CreateUserStatement();
				log.setStatement(create);
				session.log(1, context.getConnectionId(), log.toSql());
				// The user is added after its statement text has been logged at level 1.
				server.server.addUser(create.getUserName(), create.getOption("PASSWORD").value, create.isIfNotExists());
				return new RowList(null);
			});
		}
		String[] names = Parser.databases(statement);
		Database database = resolveQueryDatabase(names);
		// The database filter is skipped for a SystemDatabase.
		if (!(database instanceof SystemDatabase))
			applyDatabaseFilter(statement, names);
		return statementFactory.create(statement, database);
	}

	/** SHOW [FULL] COLUMNS: the rows ColumnsFetcher builds for the table. */
	private CommandResult showColumns(boolean full, String table, String databaseName) throws Exception {
		// Without a database name, resolveQueryDatabase is given an empty list of names.
		Database database = databaseName != null ? resolveDatabase(databaseName) : resolveQueryDatabase(new String[0]);
		Vector rows = ColumnsFetcher.buildColumnRows(null, table, database);
		String[] keys = full ? new String[] { "FIELD", "TYPE", "COLLATION", "NULL", "KEY", "DEFAULT", "EXTRA", "PRIVILEGES", "COMMENT" }
				: new String[] { "FIELD", "TYPE", "NULL", "KEY", "DEFAULT", "EXTRA" };
		String[] names = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
			names[i] = keys[i].charAt(0) + keys[i].substring(1).toLowerCase();
		RowList result = new RowList("COLUMNS", names);
		for (Object row : rows) {
			Object[] values = new Object[keys.length];
			for (int i = 0; i < keys.length; i++)
				values[i] = ((ConnectionProperties) row).getProperty(keys[i]);
			result.rows.add(values);
		}
		return new ResultResponse(session, context, new RowSetResponse(null, ResultSetBuilder.build(result, context.getSettings()), result), false);
	}
}
