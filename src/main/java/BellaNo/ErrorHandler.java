package BellaNo;

/** Answers with an ERR packet. */
final class ErrorHandler implements CommandHandler {
	private final Session connection;
	private final SqlError error;

	ErrorHandler(Session connection, SqlError error) {
		this.connection = connection;
		this.error = error;
	}

	@Override
	public void handleCommand(String command) {
		connection.send(ErrorResult.encode(error));
	}
}
