/*
 * Immutable pair of a name and an expression; both are set only by the constructor and neither is
 * checked for null.
 */
package BellaNo;

public final class NamedExpression {
    private final String name;
    private final Expression expression;

    public NamedExpression(String name, Expression expression) {
        this.name = name;
        this.expression = expression;
    }

    public String getName() { return name; }
    public Expression getExpression() { return expression; }
}
