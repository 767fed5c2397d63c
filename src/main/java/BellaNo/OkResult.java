package BellaNo;

/** A command done that the client expects no reply to. */
final class OkResult extends CommandResult {
	@Override
	void send() {
	}
}
