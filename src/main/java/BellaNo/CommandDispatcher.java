/*
 * Maps an incoming command packet to the handler that will answer it, after logging the command's
 * name against the connection. Option-setting gets a header handler, a fixed set of commands
 * shares one execution handler bound to the inherited database, and every other code gets an error
 * handler. Handlers receive the session passed in through the constructor.
 */
package BellaNo;

final class CommandDispatcher extends AbstractDatabaseResolver {
  public CommandDispatcher(ServerSession dal, Session connection) {
    super(dal, connection);
  }
  
  @Override
  public CommandHandler createHandler(CommandPacket message) throws Exception {
    logger.log(2, connection.getName(), CommandPacket.nameOf(message.getCommand()));

    if (CommandPacket.COM_SET_OPTION == message.getCommand()) {
      // COM_SET_OPTION gets a header handler with a zeroed header, not execution.
      return new HeaderHandler(new PacketHeader(0, 0), connection);
    } else  if (CommandPacket.COM_PING == message.getCommand() ||
                CommandPacket.COM_SLEEP == message.getCommand() ||
                CommandPacket.COM_CONNECT == message.getCommand() || 
                CommandPacket.COM_TIME == message.getCommand() ||
                CommandPacket.COM_DELAYED_INSERT == message.getCommand() ||
                CommandPacket.COM_CONNECT_OUT == message.getCommand() ||
                31 == message.getCommand())
      {
          // all supported commands share the generic execution handler
          return new ExecutionHandler(connection, database, false);
    } else {
      // Unsupported codes do not throw; the error is returned inside an ErrorHandler, with a
      // message built from the numeric command code.
      SqlError sqlError = SqlError.INVALID_PARAMETER
          .withMessage(
            ErrorMessages.format("The command '{0}' is not supported.", message.getCommand())
          );
      return new ErrorHandler(connection, sqlError);
    }
  }
}
