package BellaNo;

/**
 * Takes the client's database names off a statement's tables before a data source sees it: mode 1
 * drops every database qualifier, mode 3 only the one naming the database set.
 */
final class DefaultStatementHandler implements StatementHandler {
	private final int mode;
	private String database;

	DefaultStatementHandler(Object owner, int mode) {
		this.mode = mode;
	}

	void setDatabase(String database) {
		this.database = database;
	}

	@Override
	public void handle(BaseStatement statement, Object context) {
		for (TableName table : Parser.tables(statement))
			if (mode == 1 || table.schema != null && table.schema.equalsIgnoreCase(database))
				table.schema = null;
	}
}
