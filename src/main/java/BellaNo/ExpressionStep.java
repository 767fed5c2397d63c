package BellaNo;

/** A select-list entry that is neither a plain column nor a function call, e.g. a + b AS s. */
public class ExpressionStep extends PipelineStep {
    private Expression expression;

    public ExpressionStep(Expression expression, String alias) {
        this.expression = expression;
        this.alias = alias;
    }

    public Expression getExpression() {
        return expression;
    }

    @Override
    public String getName() {
        return alias;
    }
}
