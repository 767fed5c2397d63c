package BellaNo;

/** One statement of a query, run on its database or by the server itself. */
final class ServerStatement extends QueryStatement {
	interface Action {
		DbResultSet run(ExecuteOptions options) throws Exception;
	}

	private final Action action;
	/** Whether the statement returns rows. */
	final boolean query;

	ServerStatement(SqlStatement statement, boolean query, Action action) {
		this.statement = statement;
		this.commandText = statement.getSql();
		this.query = query;
		this.action = action;
	}

	@Override
	protected DbResultSet createResult() throws Exception {
		return action.run(options);
	}
}
