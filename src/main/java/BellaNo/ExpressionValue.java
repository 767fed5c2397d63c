/*
 * Holds one immutable constant value. The text constructor serves NULL, strings and booleans; the
 * numeric one keeps a java.sql.Types code, the number and optional source text, and when that text
 * is present reads parse it first.
 */
package BellaNo;

/**
 * Value of a constant expression: NULL, text, a number (with its java.sql.Types code) or a
 * boolean.
 */
public final class ExpressionValue {
    private static final ExpressionValue NULL = new ExpressionValue(SqlType.NULL, null);

    private final SqlType type;
    private final int typeCode;
    private final double number;
    private final String text;

    public ExpressionValue(SqlType type, String text) {
        this.type = type;
        this.text = text;
        this.number = 0;
        // Only SqlType.BOOLEAN gets the BOOLEAN code; NULL and STRING values both report VARCHAR.
        this.typeCode = type == SqlType.BOOLEAN ? java.sql.Types.BOOLEAN : java.sql.Types.VARCHAR;
    }

    public ExpressionValue(int typeCode, double number, String text) {
        this.type = SqlType.NUMBER;
        this.typeCode = typeCode;
        this.number = number;
        this.text = text;
    }

    public static ExpressionValue nullValue() {
        return NULL;
    }

    public SqlType getType() {
        return type;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public String getString(String dflt) {
        if (type == SqlType.NULL) return dflt;
        if (type == SqlType.NUMBER && text == null) {
            // Whole numbers below 1e15 in magnitude print without a fraction: 42.0 gives "42",
            // while 2.5 gives "2.5" and 1e20 gives "1.0E20".
            if (number == Math.rint(number) && !Double.isInfinite(number) && Math.abs(number) < 1e15) {
                return Long.toString((long) number);
            }
            return Double.toString(number);
        }
        return text;
    }

    public int asInt(int dflt) {
        // Numeric text is parsed with the stored number passed as the fallback; the int cast
        // truncates toward zero, so 2.9 gives 2.
        if (type == SqlType.NUMBER) return (int) (text == null ? number : Strings.toDouble(text, number));
        if (type == SqlType.STRING) return (int) Strings.toDouble(text, dflt);
        return dflt;
    }

    /** String, Double, Boolean or null. */
    public Object getValue() {
        switch (type) {
            case NULL:
                return null;
            case NUMBER:
                return text == null ? Double.valueOf(number) : Double.valueOf(Strings.toDouble(text, number));
            case BOOLEAN:
                // Boolean.valueOf gives true only for "true" in any letter case; null or any other
                // text gives false.
                return Boolean.valueOf(text);
            default:
                return text;
        }
    }

    @Override
    public String toString() {
        return getString("NULL");
    }
}
