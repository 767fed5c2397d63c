package BellaNo;

/** Column definitions from column property rows. */
final class ColumnInfoFactory {
	/**
	 * A row's DataType (a JDBC type) gives the field type; a type that maps to no field type takes
	 * defaultTypeCode.
	 */
	static ColumnInfo create(ConnectionProperties row, int typeMode, int defaultTypeCode) {
		ColumnInfo info = new ColumnInfo();
		int dataType = Strings.parseInt(row.getProperty("DataType"), java.sql.Types.OTHER);
		info.name = row.getProperty("ColumnName");
		info.label = info.name;
		info.table = row.getProperty("TableName");
		info.typeName = row.getProperty("MySqlDataType");
		info.nullable = Boolean.parseBoolean(row.getProperty("IsNullable"));
		info.type = dataType == java.sql.Types.OTHER ? defaultTypeCode : MySqlTypes.toFieldType(dataType);
		info.length = Strings.parseInt(row.getProperty("ColumnSize"), 0);
		info.charset = MySqlTypes.isBinary(dataType) ? MySqlTypes.BINARY_CHARSET : 45;
		info.flags = (info.nullable ? 0 : 1) | (Boolean.parseBoolean(row.getProperty("IsKey")) ? 2 : 0);
		return info;
	}
}
