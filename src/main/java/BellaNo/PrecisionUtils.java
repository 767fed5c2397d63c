package BellaNo;

import java.sql.Types;

/** Default precision, scale and radix of a type. */
public final class PrecisionUtils {
    private PrecisionUtils() {
    }

    /**
     * {precision, scale, radix} of typeCode; a given precision or scale text overrides the
     * default.
     */
    public static int[] compute(int mode, int typeCode, String length, String precision, String scale, boolean unsigned) {
        int[] r;
        switch (typeCode) {
            case Types.TINYINT: r = new int[] {3, 0, 10}; break;
            case Types.SMALLINT: r = new int[] {5, 0, 10}; break;
            case Types.INTEGER: r = new int[] {10, 0, 10}; break;
            case Types.BIGINT: r = new int[] {unsigned ? 20 : 19, 0, 10}; break;
            case Types.REAL: r = new int[] {7, 0, 10}; break;
            case Types.FLOAT:
            case Types.DOUBLE: r = new int[] {15, 0, 10}; break;
            case Types.DECIMAL:
            case Types.NUMERIC: r = new int[] {38, 18, 10}; break;
            case Types.BIT:
            case Types.BOOLEAN: r = new int[] {1, 0, 0}; break;
            case Types.DATE: r = new int[] {10, 0, 0}; break;
            case Types.TIMESTAMP: r = new int[] {29, 9, 0}; break;
            default: r = new int[] {255, 0, 0}; break;
        }
        if (length != null) r[0] = Integer.parseInt(length.trim());
        if (precision != null) r[0] = Integer.parseInt(precision.trim());
        if (scale != null) r[1] = Integer.parseInt(scale.trim());
        return r;
    }
}
