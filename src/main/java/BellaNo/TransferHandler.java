/*
 * Extends the base handler with record factories and its own entry, notification and event
 * vectors. It rejects a set of property names during lookup and forwards callbacks and connection
 * notifications to the listener captured in the constructor.
 */
package BellaNo;

import java.util.Vector;

/**
 * Callbacks and notifications reach the callback object only if it implements ProgressListener.
 * Otherwise they are dropped.
 */
public class TransferHandler extends BaseHandler<EntryRecord, NotificationRecord, EventRecord> {
   private Vector entries = new Vector();
   private Vector notifications = new Vector();
   private Vector events = new Vector();
   private ProgressListener progressListener = null;

   public TransferHandler(Object callbackObj, Object compressionObj) {
      super(callbackObj, compressionObj, 9);
      if (callbackObj instanceof ProgressListener) {
         this.progressListener = (ProgressListener)callbackObj;
      }

   }

   @Override
   protected EntryRecord createEntry() {
      return new EntryRecord();
   }

   @Override
   protected NotificationRecord createNotification() {
      return new NotificationRecord();
   }

   @Override
   protected EventRecord createEvent() {
      return new EventRecord();
   }

   @Override
   protected Vector getEntries() {
      // Each list getter recreates its vector if the field has been set to null, so callers never
      // receive null.
      if (this.entries == null) {
         this.entries = new Vector();
      }

      return this.entries;
   }

   @Override
   protected Vector getNotifications() {
      if (this.notifications == null) {
         this.notifications = new Vector();
      }

      return this.notifications;
   }

   @Override
   protected Vector getEvents() {
      if (this.events == null) {
         this.events = new Vector();
      }

      return this.events;
   }

   @Override
   protected String resolveProperty(PropertyName name) throws CipherException {
      // These five names are refused as unknown with error code 202 before the base lookup is
      // consulted; every other name goes to the base class.
      if (name.matches("EnableTransferAcceleration") || name.matches("UseTransferAcceleration") || name.matches("ProductToken") || name.matches("UserToken") || name.matches("UseServerSideEncryption")) {
         throw new CipherException(202, "Unknown config property name \"" + name.getName() + "\".");
      } else {
         return super.resolveProperty(name);
      }
   }

   @Override
   public void onCallback(int callbackID, int outState, boolean[] ignored) {
      if (this.progressListener != null) {
         this.progressListener.notifyFlags(callbackID, outState, ignored);
      }

   }

   @Override
   public void onNotification(int notificationType, String eventSource, String eventCode, long errorCode, String stackTrace, String detailXml, String argumentCode) {
      if (this.progressListener != null) {
         // The seven notification values are passed through unchanged and in the same order.
         this.progressListener.notifyConnection(notificationType, eventSource, eventCode, errorCode, stackTrace, detailXml, argumentCode);
      }

   }
}
