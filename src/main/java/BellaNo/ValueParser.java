package BellaNo;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Parses the text form of a column value into the Java object for its JDBC type, and formats such
 * objects back into text. A value that does not fit its type gives a CastException.
 */
class ValueParser {
    public static final ByteArrayCodec HEX = new ByteArrayCodec();

    private boolean lenient;
    private boolean reportsGmtTime = true;

    /** A parser for a result of the given context; the context may be null. */
    public static ValueParser create(DriverQueryContext settings) {
        return new ValueParser();
    }

    /** Whether the source reports times in GMT; kept for the result sets that convert times. */
    public void setReportsGmtTime(boolean value) {
        this.reportsGmtTime = value;
    }

    /** The text form of a value, as format gives it. */
    public String toStringValue(Object value) {
        return format(value);
    }

    /** Lenient parsing ignores white space around the value; strict parsing rejects it. */
    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    /**
     * sqlType is a java.sql.Types code. Character and unknown types give the text unchanged; the
     * declared length is not applied.
     */
    public Object parse(String value, int sqlType, int length) throws CastException {
        if (value == null) return null;
        String text = lenient ? value.trim() : value;
        try {
            switch (sqlType) {
                case Types.DECIMAL:
                case Types.NUMERIC:
                    return new BigDecimal(text);
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER:
                    return Integer.valueOf(text);
                case Types.BIGINT:
                    return Long.valueOf(text);
                case Types.REAL:
                    return Float.valueOf(text);
                case Types.FLOAT:
                case Types.DOUBLE:
                    return Double.valueOf(text);
                case Types.BIT:
                case Types.BOOLEAN:
                    if (text.equalsIgnoreCase("true") || text.equals("1")) return Boolean.TRUE;
                    if (text.equalsIgnoreCase("false") || text.equals("0")) return Boolean.FALSE;
                    throw new IllegalArgumentException(text);
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                    return ByteArrayCodec.decode(text);
                case Types.DATE:
                    return java.sql.Date.valueOf(text);
                case Types.TIME:
                    return Time.valueOf(text);
                case Types.TIMESTAMP:
                    return Timestamp.valueOf(text);
                default:
                    return text;
            }
        } catch (IllegalArgumentException | SQLException e) {
            throw new CastException("ValueParser", Strings.format("Cannot convert '{0}' to SQL type {1}.", value, sqlType));
        }
    }

    /** The text form of a parsed value: dates as yyyy-MM-dd, times as HH:mm:ss, bytes as hex. */
    public String format(Object value) {
        if (value == null) return null;
        if (value instanceof byte[]) return HEX.encode(value);
        if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
        if (value instanceof Timestamp) {
            Timestamp t = (Timestamp) value;
            String s = t.toString();
            return t.getNanos() == 0 ? s.substring(0, 19) : s;
        }
        return value.toString();
    }
}
