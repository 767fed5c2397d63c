/*
 * A mutable MERGE node: target, source and condition are set one by one, and WHEN branches are
 * appended to the list that getOperations returns, which starts empty and is never replaced.
 */
package BellaNo;

/** MERGE INTO target [AS a] USING source [AS b] ON condition WHEN ... THEN ... */
public class MergeStatement extends BaseStatement {
    private TableRef target;
    private TableRef source;
    private Expression condition;
    private ColumnList<Operation> operations = new ColumnList<>();

    public MergeStatement(ParseContext context) {
        super(context);
    }

    public TableRef getTarget() {
        return target;
    }

    public void setTarget(TableRef target) {
        this.target = target;
        // Also records the target's table as the statement's table in BaseStatement; a null target
        // fails here, because getTable is called on it.
        setTable(target.getTable());
    }

    public TableRef getSource() {
        return source;
    }

    public void setSource(TableRef source) {
        this.source = source;
    }

    public Expression getCondition() {
        return condition;
    }

    public void setCondition(Expression condition) {
        this.condition = condition;
    }

    public ColumnList<Operation> getOperations() {
        return operations;
    }
}
