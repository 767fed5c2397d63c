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
}
