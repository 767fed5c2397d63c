/*
 * Holds an INSERT's target column list and a values node that is kept pointing at that same list,
 * whether rows come from VALUES or from a subquery given through setSource.
 */
package BellaNo;

/** INSERT INTO table [(columns)] VALUES (...), ... | SELECT ... */
public class InsertSelectStatement extends BaseStatement {
    private ColumnList<PipelineStep> columns = new ColumnList<>();
    private ValuesNode values = new ValuesNode();

    public InsertSelectStatement(ParseContext context) {
        super(context);
        values.setColumns(columns);
    }

    public ColumnList<PipelineStep> getColumns() {
        return columns;
    }

    public void setColumns(ColumnList<? extends PipelineStep> columns) {
        // Copies into a fresh list so later changes to the caller's list do not reach this
        // statement; the values node is then repointed so both share the new list.
        this.columns = new ColumnList<>();
        this.columns.addAll(columns);
        values.setColumns(this.columns);
    }

    public ValuesNode getValues() {
        return values;
    }

    public void setSource(AbstractRelationNode source) {
        values.setSubquery(source);
    }

    @Override
    public Object clone() {
        InsertSelectStatement c = (InsertSelectStatement) super.clone();
        c.columns = columns.clone();
        c.values = values.copy();
        // The copied values node is relinked to the cloned column list, so the clone does not
        // share columns with the original.
        c.values.setColumns(c.columns);
        return c;
    }
}
