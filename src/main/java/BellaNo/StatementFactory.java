package BellaNo;

/** Makes the runnable statement for each parsed statement of a connection's query. */
final class StatementFactory {
	private final Context context;

	StatementFactory(Context context) {
		this.context = context;
	}

	/** A statement run on database; MEMORYQUERY runs through the database's data source directly. */
	QueryStatement create(SqlStatement statement, Database database) {
		if (statement.getType() == QueryType.MEMORYQUERY && database.getProvider() != null) {
			MemoryQueryStatement memory = new MemoryQueryStatement();
			memory.connection = new ConnectionContext();
			memory.connection.metadataProvider = database.getProvider();
			memory.statement = statement;
			memory.commandText = statement.getSql();
			return memory;
		}
		SqlCommand command = new SqlCommand(statement, 0);
		return new ServerStatement(statement, command.isQuery(), options -> database.execute(command, options));
	}

}
