/*
 * Holds a unary operator and its operand; getValue folds only numeric negation and otherwise
 * passes the operand's value through.
 */
package BellaNo;

/** NOT x, -x or EXISTS (subquery). */
public class UnaryExpression extends Expression {
    private final String operator;
    private Expression operand;

    public UnaryExpression(String operator, Expression operand) {
        this.operator = operator;
        this.operand = operand;
    }

    public String getOperator() {
        return operator;
    }

    public Expression getOperand() {
        return operand;
    }

    @Override
    public ExpressionValue getValue() {
        ExpressionValue v = operand.getValue();
        // Negation parses the operand's string as a double, with 0 as the default, and keeps the
        // operand's type code, so 5 becomes -5.0.
        if ("-".equals(operator) && v.getType() == SqlType.NUMBER) {
            return new ExpressionValue(v.getTypeCode(), -Strings.toDouble(v.getString("0"), 0), null);
        }
        // A minus on a non-number gives SQL null; NOT and EXISTS return the operand's value
        // unchanged.
        return "-".equals(operator) ? ExpressionValue.nullValue() : v;
    }

    @Override
    public Object clone() {
        UnaryExpression c = (UnaryExpression) super.clone();
        // Clones the operand too, so the copy does not share it with this expression.
        c.operand = (Expression) operand.clone();
        return c;
    }
}
