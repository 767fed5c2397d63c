package BellaNo;

/** A parenthesised SELECT used as a value, an IN list or an EXISTS operand. */
public class SubqueryExpression extends Expression {
    private AbstractRelationNode query;

    public SubqueryExpression(AbstractRelationNode query) {
        this.query = query;
    }

    public AbstractRelationNode getQuery() {
        return query;
    }

    @Override
    public Object clone() {
        SubqueryExpression c = (SubqueryExpression) super.clone();
        c.query = (AbstractRelationNode) query.clone();
        return c;
    }
}
