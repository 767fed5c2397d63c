package BellaNo;

/**
 * left op right. For IN the right side is an ExpressionList or a subquery; for BETWEEN an
 * ExpressionList of the two bounds; for IS a NULL literal.
 */
public class ComparisonNode extends Expression {
    private Expression left;
    private final ComparisonOperator operator;
    private Expression right;

    public ComparisonNode(Expression left, ComparisonOperator operator, Expression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Expression getLeft() {
        return left;
    }

    public ComparisonOperator getOperator() {
        return operator;
    }

    public Expression getRight() {
        return right;
    }

    @Override
    public Object clone() {
        ComparisonNode c = (ComparisonNode) super.clone();
        c.left = (Expression) left.clone();
        c.right = (Expression) right.clone();
        return c;
    }
}
