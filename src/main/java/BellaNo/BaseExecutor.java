package BellaNo;

import java.io.IOException;

/** Serves the commands of one logged-in connection, one at a time, until COM_QUIT or disconnect. */
abstract class BaseExecutor {
	protected final ServerSession session;
	protected final ErrorReporter listener;
	/** What the request being served is, for error reports. */
	protected String statement;

	protected BaseExecutor(ServerSession endpoint, String statement, Options options) {
		this.session = endpoint;
		this.listener = endpoint;
		this.statement = statement;
	}

	protected abstract CommandResult execute(CommandPacket packet);

	void run() throws IOException {
		byte[] raw;
		while ((raw = session.readPacket()) != null) {
			CommandResult result;
			try {
				CommandPacket packet = CommandPacket.parse(raw, session.getCharset());
				if (packet.getCommand() == 1)
					return;
				statement = packet.toString();
				result = execute(packet);
			} catch (PacketException e) {
				session.track(raw);
				result = new ErrorResult(session, SqlError.COMMUNICATION_LINK_FAILURE.withMessage(e.getMessage()));
			}
			try {
				result.send();
			} catch (Exception e) {
				listener.reportError(0, statement, Strings.errorMessage(e));
				new ErrorResult(session, SqlError.GENERAL_ERROR.withMessage(Strings.errorMessage(e))).send();
			}
			session.flush();
		}
	}
}
