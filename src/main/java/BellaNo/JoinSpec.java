package BellaNo;

/** One join of a FROM clause: its kind, the joined source and its ON condition or USING list. */
public class JoinSpec {
    private final JoinType type;
    private final TableRef source;
    private final Expression condition;
    private final ColumnList<String> using;

    public JoinSpec(JoinType type, TableRef source, Expression condition, ColumnList<String> using) {
        this.type = type;
        this.source = source;
        this.condition = condition;
        this.using = using;
    }

    public JoinType getType() {
        return type;
    }

    public TableRef getSource() {
        return source;
    }

    public Expression getCondition() {
        return condition;
    }

    public ColumnList<String> getUsing() {
        return using;
    }
}
