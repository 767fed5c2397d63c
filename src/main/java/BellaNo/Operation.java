/*
 * Mutable holder for one MERGE branch; only the action type is fixed at construction, while
 * matched and condition are set afterwards.
 */
package BellaNo;

/** A WHEN [NOT] MATCHED [AND condition] THEN branch of a MERGE. */
public class Operation {
    private final OperationType type;
    /**
     * False until setMatched is called, so a new branch reads as NOT MATCHED.
     */
    private boolean matched;
    private Expression condition;

    public Operation(OperationType type) {
        this.type = type;
    }

    public OperationType getType() {
        return type;
    }

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public Expression getCondition() {
        return condition;
    }

    public void setCondition(Expression condition) {
        this.condition = condition;
    }
}
