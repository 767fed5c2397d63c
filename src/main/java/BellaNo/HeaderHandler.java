package BellaNo;

/** Answers with the header's bytes as they stand (an EOF packet). */
final class HeaderHandler implements CommandHandler {
	private final PacketHeader header;
	private final Session connection;

	HeaderHandler(PacketHeader header, Session connection) {
		this.header = header;
		this.connection = connection;
	}

	@Override
	public void handleCommand(String command) {
		connection.send(header.header);
	}
}
