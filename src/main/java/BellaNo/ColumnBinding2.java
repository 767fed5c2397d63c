package BellaNo;

/**
 * Immutable pairing of an output name with its expression.
 */
public final class ColumnBinding2 {
    private final String name;
    private final Expression expression;

    public ColumnBinding2(String name, Expression expression) {
        this.name = name;
        this.expression = expression;
    }

    public String getName() { return name; }
    public Expression getExpression() { return expression; }
}
