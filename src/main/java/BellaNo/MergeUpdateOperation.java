package BellaNo;

public class MergeUpdateOperation extends Operation {
  private ChangeList<PipelineStep> changes;
  /**
   * Keeps the given list itself; getChanges returns that same instance.
   */
  public MergeUpdateOperation(ChangeList<PipelineStep> changes) {
    super(OperationType.MERGE_UPDATE);
    this.changes = changes;
  }

  public ChangeList<PipelineStep> getChanges() {
    return changes;
  }
}
