/*
 * Replies to each command, whatever its text, with an OK packet of zero counts and an empty
 * message; moreResults picks the status flags through OkPacket.status.
 */
package BellaNo;

/** Answers a command that needs no work with OK. */
final class ExecutionHandler implements CommandHandler {
	private final Session connection;
	private final Database database;
	private final boolean moreResults;

	ExecutionHandler(Session connection, Database database, boolean moreResults) {
		this.connection = connection;
		this.database = database;
		this.moreResults = moreResults;
	}

	@Override
	public void handleCommand(String command) {
		connection.send(new OkPacket(0, 0, 0, "").encode(OkPacket.status(moreResults)));
	}
}
