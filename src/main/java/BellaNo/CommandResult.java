package BellaNo;

/** The reply to one client command. */
abstract class CommandResult {
	/** Writes the reply packets to the client. */
	abstract void send() throws Exception;
}
