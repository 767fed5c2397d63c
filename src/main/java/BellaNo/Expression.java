package BellaNo;

/**
 * A node of a SQL expression.
 */
public abstract class Expression implements Cloneable {
    protected Token token;
    protected Expression parent;

    protected void visitChild(Expression expression) {
    }

    protected void setChild(Expression expression) {
    }

    protected void setParent(Expression expression) {
        this.parent = expression;
    }

    public boolean isConstant() {
        return false;
    }

    public ExpressionType getType() {
        return ExpressionType.defaultType();
    }

    /** Type of the value; a node that knows no better reports VARCHAR. */
    public TypePrecision getType(FormulaContext context) throws Exception {
        return new TypePrecision(java.sql.Types.VARCHAR, 0, 0, 0);
    }

    public boolean isComplete() {
        return true;
    }

    /** Value of a constant node; NULL for nodes that need a row. */
    public ExpressionValue getValue() {
        return ExpressionValue.nullValue();
    }

    public ExpressionValue evaluate() {
        return getValue();
    }

    public ExpressionValue getConstantValue() {
        return getValue();
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public boolean hasToken() {
        return token != null;
    }

    public boolean W_() {
        return false;
    }

    public NodeKind getNodeKind() {
        return NodeKind.EXPRESSION;
    }

    /** A shallow copy of the node. */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
