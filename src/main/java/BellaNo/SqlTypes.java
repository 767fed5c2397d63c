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
}
