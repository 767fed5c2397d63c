/*
 * Logging sink contract: one leveled logEvent, per-level shortcuts taking only a message, and
 * close and flush.
 */
package BellaNo;

public interface OperationEventListener {
   void logEvent(int level, String message);

   void logInfo(String message);

   void logWarning(String message);

   void logError(String message);

   void logDebug(String message);

   void logTrace(String message);

   void close();

   void flush();
}
