/*
 * Foreign-key constraint: the base class holds the referencing columns and the table is fixed at
 * construction. The referenced key is set separately and stays null until setReferencedKey is
 * called.
 */
package BellaNo;

public class ForeignKeyConstraint extends Constraint {
  private final TableName table;
  private ColumnList<ColumnReference> referencedKey;

  public ForeignKeyConstraint(ColumnList<ColumnReference> columns, TableName table) {
    super(ConstraintType.FOREIGN_KEY, columns);
    this.table = table;
  }

  public void setReferencedKey(ColumnList<ColumnReference> referencedKey) {
    this.referencedKey = referencedKey;
  }

  public ColumnList<ColumnReference> getReferencedKey() {
    return referencedKey;
  }

  public TableName getTable() {
    return table;
  }
}
