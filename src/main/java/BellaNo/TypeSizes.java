/*
 * Fixed size tables keyed by java.sql.Types codes; getDisplaySize builds on getColumnSize, and
 * getDecimalDigits takes a column size as its cap.
 */
package BellaNo;

import java.sql.Types;

/**
 * Default column size, decimal digits and display size of a java.sql.Types code, for columns
 * whose source gives no sizes.
 */
public final class TypeSizes {
    private TypeSizes() {
    }

    public static int getColumnSize(int type) {
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN: return 1;
            case Types.TINYINT: return 3;
            case Types.SMALLINT: return 5;
            case Types.INTEGER: return 10;
            case Types.BIGINT: return 19;
            case Types.REAL:
            case Types.FLOAT: return 7;
            case Types.DOUBLE: return 15;
            case Types.DECIMAL:
            case Types.NUMERIC: return 38;
            case Types.DATE: return 10;
            case Types.TIME: return 8;
            case Types.TIMESTAMP: return 29;
            // Any code not listed, character and binary types included, gets 2000.
            default: return 2000;
        }
    }

    public static int getDecimalDigits(int type, int columnSize) {
        switch (type) {
            case Types.DECIMAL:
            // Scale is capped at 18 and never exceeds the column size: 38 gives 18, while a column
            // size of 10 gives 10.
            case Types.NUMERIC: return Math.min(18, columnSize);
            case Types.TIMESTAMP: return 9;
            default: return 0;
        }
    }

    public static int getDisplaySize(int type) {
        switch (type) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            // Integers add one place for a sign: INTEGER gives 10 + 1 = 11.
            case Types.BIGINT: return getColumnSize(type) + 1;
            case Types.REAL:
            case Types.FLOAT: return 14;
            case Types.DOUBLE: return 24;
            case Types.DECIMAL:
            case Types.NUMERIC: return 40;
            // DATE, TIME, TIMESTAMP and unlisted codes display at their column size; for example,
            // TIMESTAMP gives 29.
            default: return getColumnSize(type);
        }
    }
}
