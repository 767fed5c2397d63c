/*
 * Handles a command that streams long parameter data into an already prepared statement in pieces.
 * The packet's long argument selects the cached statement, and its offset selects the parameter
 * index. Each payload is appended to whatever bytes that parameter already holds.
 */
package BellaNo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class LongDataCommand extends AbstractDatabaseResolver {
   private final StatementCache preparedQueryCache;

   public LongDataCommand(ServerSession session, Session cacheContainer, StatementCache preparedQueryCache) {
      super(session, cacheContainer);
      this.preparedQueryCache = preparedQueryCache;
   }

   @Override
   public CommandResult execute(CommandPacket packet) throws Exception {
      logger.log(2, session.getConnectionId(), CommandPacket.nameOf(packet.getCommand()) + " " + packet.getLongArg());
      CachedStatement prepareStatement = this.preparedQueryCache.get(packet.getLongArg());
      // An unknown statement id raises an error. A bad index or a null payload is skipped, and the
      // reply is still OK.
      if (prepareStatement == null) {
         throw new ColumnException("Connection", Messages.get("No prepared SQL statement."));
      } else {
         int index = (int)packet.getOffset();
         byte[] bytes = packet.getPayload();
         // Repeated calls concatenate: sending "ab" and then "cd" to parameter 0 leaves "abcd"
         // bound there. The existing bound value must be null or a byte array for the cast to
         // work.
         if (index > -1 && index < prepareStatement.paramTypes.length && bytes != null) {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();

            try {
               byte[] prefix = (byte[])prepareStatement.boundValues[index];
               if (prefix != null) {
                  bs.write(prefix);
               }

               bs.write(bytes);
               prepareStatement.boundValues[index] = bs.toByteArray();
            } finally {
               try {
                  bs.close();
               } catch (IOException e) {
               }

            }
         }

         return new OkResult();
      }
   }
}
