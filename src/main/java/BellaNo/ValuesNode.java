package BellaNo;

/** The rows of an INSERT: VALUES lists, or the SELECT that yields them. */
public class ValuesNode {
    private ColumnList<ExpressionList> rows = new ColumnList<>();
    private AbstractRelationNode subquery;
    private ColumnList<PipelineStep> columns = new ColumnList<>();

    public ColumnList<ExpressionList> getRows() {
        return rows;
    }

    /** The INSERT's column list; empty when the rows fill every column of the table in order. */
    public ColumnList<PipelineStep> getColumns() {
        return columns;
    }

    void setColumns(ColumnList<PipelineStep> columns) {
        this.columns = columns;
    }

    public AbstractRelationNode getSubquery() {
        return subquery;
    }

    public void setSubquery(AbstractRelationNode subquery) {
        this.subquery = subquery;
    }

    ValuesNode copy() {
        ValuesNode c = new ValuesNode();
        c.rows = rows.clone();
        c.subquery = subquery == null ? null : (AbstractRelationNode) subquery.clone();
        return c;
    }
}
