package BellaNo;

final class CommandDispatcher extends AbstractDatabaseResolver {
  public CommandDispatcher(ServerSession dal, Session connection) {
    super(dal, connection);
  }
  
  @Override
  public CommandHandler createHandler(CommandPacket message) throws Exception {
    // Logged before dispatch, so unsupported commands are logged too.
    logger.log(2, connection.getName(), CommandPacket.nameOf(message.getCommand()));

    if (27 == message.getCommand()) {
      // Command 27 gets a header handler with a zeroed header, not execution.
      return new HeaderHandler(new PacketHeader(0, 0), connection);
    } else  if (14 == message.getCommand() ||
                0 == message.getCommand() ||
                11 == message.getCommand() || 
                15 == message.getCommand() ||
                16 == message.getCommand() ||
                20 == message.getCommand() ||
                31 == message.getCommand())
      {
          // all supported commands share the generic execution handler
          return new ExecutionHandler(connection, database, false);
    } else {
      // Unknown codes return an error handler naming the code rather than throwing.
      SqlError sqlError = SqlError.INVALID_PARAMETER
          .withMessage(
            ErrorMessages.format("The command '{0}' is not supported.", message.getCommand())
          );
      return new ErrorHandler(connection, sqlError);
    }
  }
}
