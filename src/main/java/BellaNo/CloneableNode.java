/*
 * Represents an expression node that holds an inner expression, a primary operand, an optional
 * secondary operand and a read-only flag, all fixed at construction; it is never constant and
 * always reports the default expression type.
 */
package BellaNo;

public final class CloneableNode extends Expression {
    private final boolean readOnly;
    private final Operand primary;
    private final Operand secondary;
    private final Expression inner;

    public CloneableNode(boolean readOnly, Expression inner, Operand primary, Operand secondary) {
        this.readOnly = readOnly;
        this.inner = inner;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public boolean isConstant() {
        return false;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.defaultType();
    }

    @Override
    public Object clone() {
        // Only secondary is checked for null here; inner and primary are cloned directly, so
        // cloning needs both of them set.
        return new CloneableNode(this.readOnly, (Expression)this.inner.clone(), (Operand)this.primary.clone(), this.secondary != null ? (Operand)this.secondary.clone() : null);
    }

    @Override
    protected void setChild(Expression expression) {
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public Operand getSecondary() {
        return this.secondary;
    }

    public Operand getPrimary() {
        return this.primary;
    }

    public Expression getInner() {
        return this.inner;
    }
}
