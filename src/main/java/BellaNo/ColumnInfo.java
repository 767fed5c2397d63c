package BellaNo;

class ColumnInfo {
  /**
   * -1 marks a column whose position has not been set.
   */
  int position = -1;
  String name = null;
  String label = null;
  String typeName = null;
  boolean nullable = false;
  String remarks = null;
  String defaultValue = null; 
  boolean signed = false;
  boolean autoIncrement = false;
  /** Protocol column definition: field type, display length, collation id, decimals, flags, table, schema. */
  int type = 253;
  long length = 0;
  int charset = 45;
  int decimals = 0;
  int flags = 0;
  String table = "";
  String schema = "";
}
