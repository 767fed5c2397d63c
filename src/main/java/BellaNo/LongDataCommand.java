package BellaNo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class LongDataCommand extends AbstractDatabaseResolver {
   private final PreparedQueryCache preparedQueryCache;

   public LongDataCommand(ServerSession session, CacheContainer cacheContainer, PreparedQueryCache preparedQueryCache) {
      super(session, cacheContainer);
      this.preparedQueryCache = preparedQueryCache;
   }

   @Override
   public CommandResult execute(CommandPacket packet) throws Exception {
      logger.log(2, session.getConnectionId(), CommandPacket.nameOf(packet.getCommand()) + " " + packet.getLongArg());
      PreparedStatementInfo prepareStatement = this.preparedQueryCache.get(packet.getLongArg());
      if (prepareStatement == null) {
         throw new ColumnException("Connection", LocalizedText.get("No prepared SQL statement."));
      } else {
         int index = (int)packet.getLongArg();
         byte[] bytes = packet.getPayload();
         if (index > -1 && index < prepareStatement.paramTypes.length && bytes != null) {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();

            try {
               // Throws ClassCastException if the slot already holds something other than a
               // byte[].
               byte[] prefix = (byte[])((byte[])prepareStatement.paramValues[index]);
               if (prefix != null) {
                  bs.write(prefix);
               }

               bs.write(bytes);
               prepareStatement.paramValues[index] = bs.toByteArray();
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
