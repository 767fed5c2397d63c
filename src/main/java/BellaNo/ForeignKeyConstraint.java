package BellaNo;

public class ForeignKeyConstraint extends Constraint {
  private final TableName table;
  private ColumnList<ColumnRef> referencedKey;

  public ForeignKeyConstraint(ColumnList<ColumnRef> columns, TableName table) {
    super(ConstraintType.FOREIGN_KEY, columns);
    this.table = table;
  }

  public void setReferencedKey(ColumnList<ColumnRef> referencedKey) {
    this.referencedKey = referencedKey;
  }

  public ColumnList<ColumnRef> getReferencedKey() {
    return referencedKey;
  }

  public TableName getTable() {
    return table;
  }
}
