package BellaNo;

/** The rows of an INSERT: VALUES lists, or the SELECT that yields them. */
public class ValuesNode {
    private ColumnList<ExpressionList> rows = new ColumnList<>();
    private AbstractRelationNode subquery;

    public ColumnList<ExpressionList> getRows() {
        return rows;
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
