package BellaNo;

/**
 * Decides which parts of a query's filtering a data source can take. The WHERE condition is
 * split at AND; each part the subclass accepts goes to the source, the others stay as the
 * remainder. A zone whose parts all go to the source is Full, one with none None, else Partial.
 */
public abstract class SchemaFilterBase {
    private ColumnList<Expression> accepted = new ColumnList<>();
    private ColumnList<Expression> residuals = new ColumnList<>();
    private ColumnList<SqlClause> residualClauses = new ColumnList<>();

    public ResultFilter filter(ZoneNode zone) {
        return buildFilter(zone);
    }

    protected ResultFilter buildFilter(ZoneNode zone) {
        accepted = new ColumnList<>();
        residuals = new ColumnList<>();
        residualClauses = new ColumnList<>();
        SelectStatement select = zone.getSelect();

        ColumnList<TableRefNode> sources = new ColumnList<>();
        if (select.getFirstSource() != null) addSource(sources, select.getFirstSource());
        for (JoinSpec join : select.getJoins()) addSource(sources, join.getSource());

        if (select.getWhere() != null && acceptCondition(select.getWhere())) accepted.add(select.getWhere());
        acceptHaving(select.getHaving() == null ? null : new EmptyCommandNode(select));

        FilterScope scope;
        if (residuals.isEmpty() && residualClauses.isEmpty()) {
            scope = FilterScope.Full;
        } else if (accepted.isEmpty()) {
            scope = FilterScope.None;
        } else {
            scope = FilterScope.Partial;
        }
        ScopedFilter result = new ScopedFilter(scope);
        result.setCondition(and(accepted));
        result.setSources(sources);
        result.setRemainder(and(residuals));
        return result;
    }

    private void addSource(ColumnList<TableRefNode> sources, TableRef ref) {
        TableRefNode node = new TableRefNode(ref);
        if (acceptTable(node)) sources.add(node);
    }

    /**
     * AND is split: with both sides accepted the whole goes to the source; with one side only,
     * that side goes alone. Any other condition is accepted when its column is.
     */
    protected boolean acceptCondition(Expression expression) {
        if (expression instanceof LogicalNode && ((LogicalNode) expression).getOperator() == CombineOperator.And) {
            LogicalNode and = (LogicalNode) expression;
            boolean left = acceptCondition(and.getLeft());
            boolean right = acceptCondition(and.getRight());
            if (left && right) return true;
            if (left) accepted.add(and.getLeft());
            if (right) accepted.add(and.getRight());
            return false;
        }
        if (expression instanceof ComparisonNode && acceptColumn(((ComparisonNode) expression).getLeft())) return true;
        addResidual(expression);
        return false;
    }

    protected abstract boolean acceptColumn(Expression column);

    protected abstract boolean acceptTable(TableRefNode table);

    protected abstract boolean acceptValues(ValuesNode values);

    protected abstract boolean acceptHaving(VisitableNode selectNode);

    protected void addResidual(Expression expression) {
        residuals.add(expression);
    }

    /** A whole clause of the node is left for local evaluation. */
    protected void addClauseResidual(VisitableNode node, SqlClause clause) {
        residualClauses.add(clause);
    }

    public ColumnList<SqlClause> getResidualClauses() {
        return residualClauses;
    }

    private static Expression and(ColumnList<Expression> parts) {
        Expression out = null;
        for (Expression e : parts) out = out == null ? e : new LogicalNode(out, CombineOperator.And, e);
        return out;
    }
}
