package BellaNo;

import java.sql.Types;
import java.util.Locale;

/** java.sql.Types codes of Hive/Spark type names. */
public final class SqlTypes {
    private SqlTypes() {
    }

    /** The code of a type name in any letter case; OTHER for names it does not know. */
    public static int toTypeCode(String typeName) {
        switch (typeName.trim().toLowerCase(Locale.ROOT)) {
            case "string":
            case "varchar": return Types.VARCHAR;
            case "char": return Types.CHAR;
            case "boolean": return Types.BOOLEAN;
            case "tinyint":
            case "byte": return Types.TINYINT;
            case "smallint":
            case "short": return Types.SMALLINT;
            case "int":
            case "integer": return Types.INTEGER;
            case "bigint":
            case "long": return Types.BIGINT;
            case "float":
            case "real": return Types.REAL;
            case "double": return Types.DOUBLE;
            case "decimal":
            case "dec":
            case "numeric": return Types.DECIMAL;
            case "date": return Types.DATE;
            case "timestamp":
            case "timestamp_ntz":
            case "timestamp_ltz": return Types.TIMESTAMP;
            case "binary": return Types.BINARY;
            case "void": return Types.NULL;
            case "array": return Types.ARRAY;
            case "map":
            case "struct": return Types.STRUCT;
            default: return Types.OTHER;
        }
    }

    /** Wire type ids of the CLI service (TTypeId), in id order, with their JDBC codes. */
    private static final String[] TYPE_NAMES = {"BOOLEAN", "TINYINT", "SMALLINT", "INT", "BIGINT", "FLOAT", "DOUBLE",
            "STRING", "TIMESTAMP", "BINARY", "ARRAY", "MAP", "STRUCT", "UNIONTYPE", "USER_DEFINED", "DECIMAL", "VOID",
            "DATE", "VARCHAR", "CHAR", "INTERVAL_YEAR_MONTH", "INTERVAL_DAY_TIME"};
    private static final int[] TYPE_CODES = {Types.BOOLEAN, Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT,
            Types.FLOAT, Types.DOUBLE, Types.VARCHAR, Types.TIMESTAMP, Types.BINARY, Types.VARCHAR, Types.VARCHAR,
            Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.DECIMAL, Types.NULL, Types.DATE, Types.VARCHAR, Types.CHAR,
            Types.VARCHAR, Types.VARCHAR};

    /** The JDBC code of a wire type id; VARCHAR for ids it does not know. */
    public static int toSqlType(int typeId) {
        return typeId >= 0 && typeId < TYPE_CODES.length ? TYPE_CODES[typeId] : Types.VARCHAR;
    }

    /** The type name of a wire type id; STRING for ids it does not know. */
    public static String toDisplayName(int typeId) {
        return typeId >= 0 && typeId < TYPE_NAMES.length ? TYPE_NAMES[typeId] : "STRING";
    }

}
