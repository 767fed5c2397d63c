package BellaNo;

/**
 * Pushdown decision: the condition and sources handed to the data source, and the remainder
 * that must still be applied to the rows it returns.
 */
public class ScopedFilter extends ResultFilter {
    private final FilterScope scope;
    private Expression condition;
    private ColumnList<TableRefNode> sources = new ColumnList<>();
    private Expression remainder;

    public ScopedFilter(FilterScope scope) {
        this.scope = scope;
    }

    public FilterScope getScope() {
        return scope;
    }

    public Expression getCondition() {
        return condition;
    }

    public void setCondition(Expression condition) {
        this.condition = condition;
    }

    public ColumnList<TableRefNode> getSources() {
        return sources;
    }

    public void setSources(ColumnList<TableRefNode> sources) {
        this.sources = sources;
    }

    public Expression getRemainder() {
        return remainder;
    }

    public void setRemainder(Expression remainder) {
        this.remainder = remainder;
    }
}
