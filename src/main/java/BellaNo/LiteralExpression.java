/*
 * Wraps a fixed ExpressionValue and derives a column type from its kind for the formula context.
 */
package BellaNo;

/** A number, string, NULL or boolean written in the SQL text. */
public class LiteralExpression extends Expression {
    private final ExpressionValue value;

    public LiteralExpression(ExpressionValue value) {
        this.value = value;
    }

    @Override
    public ExpressionValue getValue() {
        return value;
    }

    @Override
    public TypePrecision getType(FormulaContext context) {
        // Numbers report the value's own type code with fixed figures, and booleans a shared
        // boolean type. Any other kind is typed as VARCHAR sized to its string length; 'abc' gives
        // length 3.
        switch (value.getType()) {
            case NUMBER:
                return new TypePrecision(value.getTypeCode(), 15, 0, 10);
            case BOOLEAN:
                return TypePrecision.BOOLEAN;
            default:
                String s = value.getString("");
                return new TypePrecision(java.sql.Types.VARCHAR, s.length(), 0, 0);
        }
    }
}
