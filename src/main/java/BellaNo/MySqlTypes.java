/*
 * Maps JDBC type codes to numeric field types. toTypeName and isBinary both switch on that same
 * mapping, so type names and the binary test always agree with toFieldType.
 */
package BellaNo;

import java.sql.Types;

/** JDBC type codes as protocol field types and column type names. */
final class MySqlTypes {
	static final int BINARY_CHARSET = 63;

	/** The field type of a JDBC type; 253 (VAR_STRING) for any other. */
	static int toFieldType(int jdbcType) {
		switch (jdbcType) {
		case Types.BIT:
		case Types.BOOLEAN:
		case Types.TINYINT:
			return 1;
		case Types.SMALLINT:
			return 2;
		case Types.INTEGER:
			return 3;
		case Types.REAL:
			return 4;
		case Types.FLOAT:
		case Types.DOUBLE:
			return 5;
		case Types.NULL:
			return 6;
		case Types.BIGINT:
			return 8;
		case Types.DATE:
			return 10;
		case Types.TIME:
			return 11;
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return 12;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return 246;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return 252;
		default:
			return 253;
		}
	}

	static boolean isBinary(int jdbcType) {
		return toFieldType(jdbcType) == 252;
	}

	/** A column type as SHOW COLUMNS prints it, e.g. varchar(255) or decimal(10,2). */
	static String toTypeName(int jdbcType, int size, int precision, int scale, Boolean withSize) {
		String name;
		switch (toFieldType(jdbcType)) {
		// BIT, BOOLEAN and TINYINT share one field type, so only TINYINT is named tinyint; BIT and
		// BOOLEAN both print as bit.
		case 1: name = jdbcType == Types.TINYINT ? "tinyint" : "bit"; break;
		case 2: name = "smallint"; break;
		case 3: name = "int"; break;
		case 4: name = "float"; break;
		case 5: name = "double"; break;
		case 6: name = "null"; break;
		case 8: name = "bigint"; break;
		// Dates, times and timestamps return here with no size suffix, even when withSize is true.
		case 10: return "date";
		case 11: return "time";
		case 12: return "datetime";
		// Decimals print precision and scale instead of size; for example, precision 10 and scale
		// 2 give decimal(10,2).
		case 246: return withSize ? "decimal(" + precision + "," + scale + ")" : "decimal";
		// A size from 1 to 65535 picks the sized name. A size of 0, a negative size or a larger
		// size gives blob or text, with no suffix.
		case 252: name = size > 0 && size < 65536 ? "varbinary" : "blob"; break;
		default: name = size > 0 && size < 65536 ? "varchar" : "text"; break;
		}
		// For example, VARCHAR with size 255 and withSize true gives varchar(255), while size
		// 70000 gives text.
		return withSize && size > 0 && size < 65536 ? name + "(" + size + ")" : name;
	}
}
