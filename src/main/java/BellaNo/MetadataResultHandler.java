/*
 * Callback contract for receiving metadata results: each method takes one kind of item, such as a
 * status, message, warning, SQL state, column, schema, table, function, procedure, privilege, row,
 * binary value or name, as separate arguments rather than as objects. The contract fixes no call
 * order; reset and finish take no arguments.
 */
package BellaNo;

public interface MetadataResultHandler {
   void reportStatus(int status);

   void reportMessage(int code, String message);

   void reportTableEntry(String name, int type, String value);

   void reportSqlState(int code, String sqlState);

   void reportColumn(int index, String name, String value, boolean flag);

   void reportWarning(int code, String message);

   /**
    * Boolean flags travel as an array whose length and meaning are left to the implementation and
    * caller.
    */
   void reportSchemas(String catalog, String schema, String name, String type, boolean[] flags);

   void reportTables(String catalog, String schema, String name, String type, int kind, String remarks, String typeCatalog, String typeSchema, String typeName, String reference);

   void reportInfo(int code, String message);

   void reportFunction(String catalog, String schema, String name, int type, String remarks);

   void finish();

   void reportBinary(byte[] data, String catalog, String schema, String name, boolean[] flags);

   void reportName(String name);

   void reportProcedure(int type, String catalog, String schema, String name, String remarks, String[] columns, String specificName, long size, boolean[] flags);

   void reportPrivilege(String grantee, String privilege, boolean[] flags);

   void reset();

   void reportRow(int index, String name, String type, long size, int precision, byte[] data, boolean[] flags);
}
