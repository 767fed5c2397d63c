/*
 * Accepts per-table status entries and applies boolean flags over a range.
 */
package BellaNo;

public interface TableSink extends Sink {
   void addEntry(int flag, String catalogName, String tableName, long timestamp, String status, String message, String detail);

   void applyFlags(int offset, int length, boolean[] flags);
}
