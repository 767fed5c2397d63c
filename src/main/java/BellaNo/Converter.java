/*
 * Turns a value into the Java type of a java.sql.Types code. Numbers are converted through Number
 * or BigDecimal parsing, booleans through toBoolean, and text is cut to a precision. Null stays
 * null, and any code not listed passes the value through unchanged.
 */
package BellaNo;

import java.math.BigDecimal;
import java.sql.Types;

/** Converts values between the Java types that stand for the java.sql.Types codes. */
public class Converter {
    /**
     * Booleans pass as they are and any nonzero number is true. Text counts only as true or 1, or
     * as false or 0, after trimming. Anything else, null included, gives dflt, so "yes" returns
     * dflt.
     */
    public boolean toBoolean(Object value, boolean dflt) {
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).doubleValue() != 0;
        if (value != null) {
            String s = value.toString().trim();
            if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
            if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
        }
        return dflt;
    }

    /** The value as the Java type of typeCode; text longer than a positive precision is cut. */
    public Object convert(Object value, int typeCode, int precision, String format) throws Exception {
        if (value == null) return null;
        String s = value.toString();
        switch (typeCode) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                // Text goes through BigDecimal so that "12.7" parses and is truncated to 12 where
                // Integer.valueOf would throw. Text that is not a number still throws
                // NumberFormatException.
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(new BigDecimal(s.trim()).intValue());
            case Types.BIGINT:
                return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(new BigDecimal(s.trim()).longValue());
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(s.trim());
            case Types.DECIMAL:
            case Types.NUMERIC:
                return value instanceof BigDecimal ? value : new BigDecimal(s.trim());
            case Types.BIT:
            case Types.BOOLEAN:
                return toBoolean(value, false);
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                // A whole Double such as 3.0 becomes "3" rather than "3.0", while 3.5 keeps its
                // toString form "3.5".
                if (value instanceof Double && (Double) value == Math.rint((Double) value)) s = Long.toString(((Double) value).longValue());
                // Example: precision 3 cuts "abcdef" to "abc", while a precision of 0 or less
                // keeps the whole text.
                return precision > 0 && s.length() > precision ? s.substring(0, precision) : s;
            default:
                return value;
        }
    }
}
