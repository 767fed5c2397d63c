package BellaNo;

/** A condition or value computed for one row of a result set. */
public abstract class BaseExpression {
    public abstract Object evaluate(FormulaContext context, DbResultSet row) throws Exception;

    public abstract TypePrecision resultType(FormulaContext context) throws Exception;

    public abstract boolean isDeterministic() throws Exception;
}
