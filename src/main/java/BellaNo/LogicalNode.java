/*
 * Joins two conditions with one CombineOperator; clone gives the copy its own copies of both
 * operands, and the operator is shared.
 */
package BellaNo;

/** Two conditions joined by AND or OR. */
public class LogicalNode extends Expression {
    private Expression left;
    private final CombineOperator operator;
    private Expression right;

    public LogicalNode(Expression left, CombineOperator operator, Expression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Expression getLeft() {
        return left;
    }

    public CombineOperator getOperator() {
        return operator;
    }

    public Expression getRight() {
        return right;
    }

    @Override
    public Object clone() {
        LogicalNode c = (LogicalNode) super.clone();
        // Both operands are cloned so that changes to the copy's subtrees do not reach the
        // original.
        c.left = (Expression) left.clone();
        c.right = (Expression) right.clone();
        return c;
    }
}
