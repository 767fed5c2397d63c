/*
 * Static converters from a loosely typed column value to a requested Java or JDBC type. Each
 * returns null for null input and passes through a value already of the target type. The date and
 * time methods convert TickDateTime and java.util.Date values through epoch milliseconds or ticks
 * and fall back to a fixed default for other types rather than throwing; toUuid returns null
 * instead.
 */
package BellaNo;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

class SqlValueConverter {
   public static Timestamp toTimestamp(Object value) throws ColumnException {
      if (value == null) {
         return null;
      } else if (value instanceof TickDateTime) {
         TickDateTime dateTime = (TickDateTime)value;
         Timestamp timestamp = new Timestamp(dateTime.toDate().getTime());
         // setNanos replaces the whole fractional second set by the constructor, keeping
         // TickDateTime's sub-millisecond precision.
         timestamp.setNanos(dateTime.getNanos());
         return timestamp;
      } else {
         // The fallback is 1901-02-01 00:00:00, since the deprecated constructor adds 1900 to the
         // year and counts months from 0.
         return value instanceof Timestamp ? (Timestamp)value : (value instanceof Date ? new Timestamp(((Date)value).getTime()) : new Timestamp(1, 1, 1, 0, 0, 0, 0));
      }
   }

   public static java.sql.Date toSqlDate(Object value) throws ColumnException {
      if (value == null) {
         return null;
      } else {
         // java.sql.Date is tested before java.util.Date so it returns unchanged; the fallback is
         // epoch 0, 1970-01-01 UTC.
         return value instanceof TickDateTime ? new java.sql.Date(((TickDateTime)value).toDate().getTime()) : (value instanceof java.sql.Date ? (java.sql.Date)value : (value instanceof Date ? new java.sql.Date(((Date)value).getTime()) : new java.sql.Date(0L)));
      }
   }

   public static Time toTime(Object value) throws ColumnException {
      if (value == null) {
         return null;
      } else if (value instanceof TickDateTime) {
         TickDateTime dateTime = (TickDateTime)value;
         // 100-ns ticks since 0001-01-01 converted to milliseconds since the Unix epoch
         long millis = (dateTime.getTicks() - 621355968000000000L) / 10000L;
         // Example: 621355968000000000 ticks give 0 ms, the epoch; earlier ticks give negative
         // millis.
         return new Time(millis);
      } else if (value instanceof TimeValue) {
         TimeValue timeValue = (TimeValue)value;
         return timeValue.toTime();
      } else {
         // Time is tested before Date because Time extends java.util.Date; the fallback is epoch
         // 0.
         return value instanceof Time ? (Time)value : (value instanceof Date ? new Time(((Date)value).getTime()) : new Time(0L));
      }
   }

   public static UUID toUuid(Object value) throws ColumnException {
      if (value == null) {
         return null;
      } else if (value instanceof byte[] && ((byte[])value).length == 16) {
         byte[] bytes = (byte[])value;
         // big-endian: first eight bytes are the most significant bits, last eight the least
         long mostSigBits = (long)bytes[0] << 56 & -72057594037927936L | (long)bytes[1] << 48 & 71776119061217280L | (long)bytes[2] << 40 & 280375465082880L | (long)bytes[3] << 32 & 1095216660480L | (long)bytes[4] << 24 & 4278190080L | (long)bytes[5] << 16 & 16711680L | (long)bytes[6] << 8 & 65280L | (long)bytes[7] & 255L;
         long leastSigBits = (long)bytes[8] << 56 & -72057594037927936L | (long)bytes[9] << 48 & 71776119061217280L | (long)bytes[10] << 40 & 280375465082880L | (long)bytes[11] << 32 & 1095216660480L | (long)bytes[12] << 24 & 4278190080L | (long)bytes[13] << 16 & 16711680L | (long)bytes[14] << 8 & 65280L | (long)bytes[15] & 255L;
         return new UUID(mostSigBits, leastSigBits);
      } else {
         // UUID.fromString throws IllegalArgumentException on malformed text.
         return value instanceof String ? UUID.fromString((String)value) : null;
      }
   }

   public static byte[] toBytes(Object value) throws SQLException {
      // An empty string is treated like null; other non-array values are decoded from their
      // toString text.
      if (value != null && !value.equals("")) {
         return value instanceof byte[] ? (byte[])value : ByteArrayCodec.decode(value.toString());
      } else {
         return null;
      }
   }

   public static String toStringValue(Object value) throws ColumnException {
      if (value == null) {
         return null;
      } else {
         return value instanceof String ? (String)value : value.toString();
      }
   }
}
