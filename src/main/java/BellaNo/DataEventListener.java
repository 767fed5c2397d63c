/*
 * Extends MetadataSink with callbacks that report errors, warnings, info and per-source records.
 * Other callbacks mark the start and end of a named stream with onStart and onEnd, and receive row
 * data and table changes as raw bytes with optional null flags.
 */
package BellaNo;

public interface DataEventListener extends MetadataSink {
   void reportError(int code, String message);

   void reportRecord(String source, int code, String message);

   void reportWarning(int code, String message);

   void reportInfo(int code, String message);

   void onStart(String name);

   void writeData(String name, byte[] data);

   void writeRows(String table, String columns, byte[] data, boolean[] nulls);

   void onEnd(String name);

   void updateRows(String table, String columns, byte[] data, boolean[] nulls);

   void insertRow(String table, String columns, byte[] data);

   void deleteRow(String table);

   void truncateTable(String table);
}
