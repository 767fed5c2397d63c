package BellaNo;

/** Turns one client command into its reply; each implementation serves one of the two forms. */
interface Resolver {
	default CommandHandler createHandler(CommandPacket packet) throws Exception {
		throw new UnsupportedOperationException(packet.getCommandName());
	}

	default CommandResult execute(CommandPacket packet) throws Exception {
		throw new UnsupportedOperationException(packet.getCommandName());
	}
}
