package BellaNo;

/**
 * Alter action that renames a column from {@link #getFromColumn()} to
 * {@link #getToColumn()}.
 */
public final class RenameColumnAction extends AlterAction {

  private final PipelineStep fromColumn;
  private final PipelineStep toColumn;

  public RenameColumnAction(
      PipelineStep pFromColumn,
      PipelineStep pToColumn) {
    // Passes an empty column list and three false flags; the columns travel only in fromColumn and
    // toColumn.
    super(AlterOperation.RENAME_COLUMN,
        new ColumnList<ColumnInfo>(), false, false, false);
    this.fromColumn = pFromColumn;
    this.toColumn = pToColumn;
  }

  public PipelineStep getFromColumn() {
    return fromColumn;
  }

  public PipelineStep getToColumn() {
    return toColumn;
  }
}
