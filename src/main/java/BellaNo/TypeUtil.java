/*
 * Ranks type codes so a caller can decide whether a column's type must widen to a candidate;
 * isWider compares the two ranks.
 */
package BellaNo;

import java.sql.Types;

/** Orders java.sql.Types codes from narrow to wide: booleans, integers, decimals, floats, text. */
public final class TypeUtil {
    private TypeUtil() {
    }

    private static int rank(int typeCode) {
        switch (typeCode) {
            case Types.BIT:
            case Types.BOOLEAN: return 1;
            case Types.TINYINT: return 2;
            case Types.SMALLINT: return 3;
            case Types.INTEGER: return 4;
            case Types.BIGINT: return 5;
            case Types.DECIMAL:
            case Types.NUMERIC: return 6;
            case Types.REAL:
            case Types.FLOAT: return 7;
            case Types.DOUBLE: return 8;
            case Types.DATE: return 9;
            case Types.TIME: return 10;
            case Types.TIMESTAMP: return 11;
            case Types.CHAR: return 12;
            case Types.VARCHAR: return 13;
            case Types.LONGVARCHAR: return 14;
            // Unlisted codes rank 0, below every listed one, so any listed candidate is wider than
            // an unlisted current, and an unlisted candidate is never wider.
            default: return 0;
        }
    }

    /** Whether candidate is wider than current. */
    public static boolean isWider(int current, int candidate) {
        // Strictly greater: equal ranks such as BIT and BOOLEAN, or DECIMAL and NUMERIC, are not
        // wider, but INTEGER (4) to DOUBLE (8) is.
        return rank(candidate) > rank(current);
    }
}
