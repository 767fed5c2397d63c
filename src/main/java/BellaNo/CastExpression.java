/*
 * Holds the expression being cast and its target type as raw text; neither is parsed or checked
 * here, and the getters return them as given.
 */
package BellaNo;

/** CAST(x AS type), the type kept as written. */
public class CastExpression extends Expression {
    private final Expression operand;
    private final String typeText;

    public CastExpression(Expression operand, String typeText) {
        this.operand = operand;
        this.typeText = typeText;
    }

    public Expression getOperand() {
        return operand;
    }

    public String getTypeText() {
        return typeText;
    }
}
