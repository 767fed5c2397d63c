/*
 * Operation tagged MERGE_UPDATE that carries a column list of pipeline steps, kept by reference
 * and returned unchanged by its getter.
 */
package BellaNo;

public class MergeUpdateOperation extends Operation {
  private ColumnList<PipelineStep> changes;
  public MergeUpdateOperation(ColumnList<PipelineStep> changes) {
    super(OperationType.MERGE_UPDATE);
    this.changes = changes;
  }

  public ColumnList<PipelineStep> getChanges() {
    return changes;
  }
}
