package BellaNo;

/**
 * A literal of a given kind, kept as its SQL text.
 */
public class TypedValue extends Expression {
    private final SqlType type;
    private final String text;

    public TypedValue(SqlType type, String text) {
        this.type = type;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public ExpressionValue getValue() {
        return text == null ? ExpressionValue.nullValue() : new ExpressionValue(type, text);
    }
}
