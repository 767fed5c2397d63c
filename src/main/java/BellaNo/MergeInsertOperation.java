/*
 * Holds the optional column list and the value list of a MERGE's insert branch, and tags itself
 * MERGE_INSERT so it can be told apart from the other operations of a merge.
 */
package BellaNo;

/** THEN INSERT [(columns)] VALUES (values) of a MERGE. */
public class MergeInsertOperation extends Operation {
    private final ColumnList<PipelineStep> columns;
    private final ColumnList<Expression> values;

    public MergeInsertOperation(ColumnList<PipelineStep> columns, ColumnList<Expression> values) {
        super(OperationType.MERGE_INSERT);
        this.columns = columns;
        this.values = values;
    }

    public ColumnList<PipelineStep> getColumns() {
        return columns;
    }

    public ColumnList<Expression> getValues() {
        return values;
    }
}
