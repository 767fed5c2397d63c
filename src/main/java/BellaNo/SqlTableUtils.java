/*
 * Static helpers for building target column descriptors, running table statements and managing
 * auto-commit through a Context adapter or Connection. The statement helpers each build one
 * statement, parse it into a command, create a cursor, execute it and close the result and cursor
 * afterwards. The transaction helpers read the same requiredAutoCommit and containsDDL flags plus
 * the adapter's ddlAutoCommit option to decide whether to switch auto-commit, commit or roll back.
 * Smaller utilities cover column lookup by name, column selection by index, JDBC type widening and
 * time-zone handling.
 */
package BellaNo;

import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SqlTableUtils {
	/**
	 * 比较两个字符串是否相等。
	 * 
	 * @param s1 第一个字符串。
	 * @param s2 第二个字符串。
	 * @param caseSensitive 是否大小写敏感。
	 * @return 如果 <code>s1.equals(s2)</code> 或者是忽略大小写的比较结果相等，则返回 <code>true</code>。
	 */
	public static boolean stringsEqual(String s1, String s2, boolean caseSensitive) {
		// With case sensitivity two nulls are equal and a null never equals a non-null; the
		// case-insensitive path leaves null handling to Strings.equalsIgnoreCase.
		if (caseSensitive)
			return (s1 == null) ? (s2 == null) : s1.equals(s2);
		return Strings.equalsIgnoreCase(s1, s2);
	}
	
	/**
	 * 根据指定的配置重新映射列类型。
	 * 
	 * @param oldColumns 指定的列数组。
	 * @param databaseAdapter 当前数据库适配器。
	 * @return 新的列数组。
	 */
	public static ColumnDescriptor[] mapColumnTypes(ColumnDescriptor[] oldColumns, Context databaseAdapter) throws Exception {
		// The result keeps the input order and length, and each new descriptor gets position i +
		// 1, so positions are 1-based.
		ColumnDescriptor[] newColumns = new ColumnDescriptor[oldColumns.length];

		for (int i = 0; i < oldColumns.length; i++) {
			ColumnDescriptor oldCol = oldColumns[i];

			// The alias, when set, becomes both name and label of the new column, and the source,
			// when set, replaces the table name as the recorded original table; both are quoted
			// for the target adapter.
			String toColName = databaseAdapter.quoteIdentifier((oldCol.getAlias() == null) ? oldCol.getName() : oldCol.getAlias());
			String originalTableName = databaseAdapter.quoteIdentifier((oldCol.getSource() == null) ? oldCol.getTableName() : oldCol.getSource());

			String originalColType = null;

			// 使用特别指定的数据类型。
			if (Strings.parseBoolean(oldCol.getAttribute("IsSpecifiedColumnDataType"), false)) {
				originalColType = Context.typeNameOf(oldCol.getDataType());

			} else {
				// If parsing or the type-name lookup throws a RuntimeException, the catch repeats
				// the RealDbExtendDataType lookup without the IsLocalDateTime check.
				try {
					if (Strings.parseBoolean(oldCol.getAttribute("IsLocalDateTime"), false)) {
						originalColType = "LOCALDATETIME";

					} else {
						// 尽可能使用真实的数据类型。
						int dbExtendDataType = Strings.parseInt(oldCol.getAttribute("RealDbExtendDataType"), -1);
						// A RealDbExtendDataType that is missing or parsed as -1 falls back to the
						// column's declared data type.
						originalColType = (dbExtendDataType == -1) ? Context.typeNameOf(oldCol.getDataType())
								: Context.typeNameOf(dbExtendDataType);
					}

				} catch (RuntimeException e) {
					// 尽可能使用真实的数据类型。
					int dbExtendDataType = Strings.parseInt(oldCol.getAttribute("RealDbExtendDataType"), -1);
					originalColType = (dbExtendDataType == -1) ? Context.typeNameOf(oldCol.getDataType())
							: Context.typeNameOf(dbExtendDataType);
				}
			}

			boolean isUnsigned = Strings.parseBoolean(oldCol.getAttribute("IsUnsigned"), false);
			// findType picks the target type from size, precision, scale and signedness;
			// describeType then yields an array whose element 1 is read as the length and element
			// 2 as the scale.
			SqlTypeInfo mappedColType = databaseAdapter.findType(originalColType, 
					oldCol.getColumnSize(), oldCol.getPrecision(), oldCol.getScale(), isUnsigned);

			String[] colTypeFormat = Context.describeType(mappedColType, oldCol.getColumnSize(), oldCol.getPrecision(), oldCol.getScale());
			int newColLength = -1;
			int newColPrecision = -1;
			int newColScale = -1;

			// A length of MAX sets all three sizes to -1, which the new descriptor carries instead
			// of a number.
			if (Strings.equalsIgnoreCase("MAX", colTypeFormat[1])) {
				newColLength = -1;
				newColPrecision = -1;
				newColScale = -1;

			} else {
				newColLength = Strings.parseInt(colTypeFormat[1], -1);
				newColPrecision = Strings.parseInt(colTypeFormat[1], -1);
				newColScale = Strings.isBlank(colTypeFormat[2]) ? -1 : Strings.parseInt(colTypeFormat[2], -1);
			}

			if (mappedColType.dataType == Types.DECIMAL) {
				// 默认值为38。
				int maxPrecision = (mappedColType.maxSize > 0) ? mappedColType.maxSize : 38;
				String adjustedTypeName = null;

				// 特殊处理规则。
				if (oldCol.getPrecision() <= 0) {
					// A column without a positive precision is stored as text with a fixed length
					// of 129.
					adjustedTypeName = "VARCHAR";
					newColLength = 129;

				} else if (oldCol.getPrecision() >= oldCol.getScale()) {
					// Example: maxPrecision 38, precision 40, scale 10 gives VARCHAR with length
					// |10| + 2 = 12; a precision within the limit keeps the mapped decimal type.
					if (oldCol.getPrecision() > maxPrecision) {
						adjustedTypeName = "VARCHAR";
						newColLength = Math.abs(oldCol.getScale()) + 2;
					}

				} else if (oldCol.getPrecision() < oldCol.getScale()) {
					// Precision smaller than scale picks a type by precision: below 7 FLOAT, 7 to
					// 14 DOUBLE, otherwise VARCHAR sized |scale| + 2, e.g. precision 20 and scale
					// 25 give length 27.
					if (oldCol.getPrecision() < 7) {
						adjustedTypeName = "FLOAT";

					} else if (oldCol.getPrecision() < 15) {
						adjustedTypeName = "DOUBLE";

					} else {
						adjustedTypeName = "VARCHAR";
						newColLength = Math.abs(oldCol.getScale()) + 2;
					}
				}

				// Only a re-mapped decimal is looked up again; newColLength is passed as the size
				// so the VARCHAR lengths chosen above reach findType, and the sizes are then
				// re-read from the new description, replacing them with what describeType returns.
				if (adjustedTypeName != null) {
					mappedColType = databaseAdapter.findType(adjustedTypeName, newColLength, oldCol.getPrecision(), oldCol.getScale(), isUnsigned);
					colTypeFormat = Context.describeType(mappedColType, newColLength, oldCol.getPrecision(), oldCol.getScale());

					if (Strings.equalsIgnoreCase("MAX", colTypeFormat[1])) {
						newColLength = -1;
						newColPrecision = -1;
						newColScale = -1;

					} else {
						newColLength = Strings.parseInt(colTypeFormat[1], -1);
						newColPrecision = Strings.parseInt(colTypeFormat[1], -1);
						newColScale = Strings.isBlank(colTypeFormat[2]) ? -1 : Strings.parseInt(colTypeFormat[2], -1);
					}
				}
			}

			// The metadata is a flat list of alternating keys and values, each value stored as
			// text.
			List<String> metaData = new ArrayList<>();
			metaData.add("SystemDataType");
			metaData.add(mappedColType.typeName);
			metaData.add("IsUnsigned");
			metaData.add(isUnsigned + "");
			metaData.add("IsLocalDateTime");
			// 132183 为本地日期时间类型代码。
			metaData.add((mappedColType.dataType == Context.LOCAL_DATETIME_TYPE) + "");

			// Catalog, schema, key, nullability, auto-increment and description are copied from
			// the old column; the length is passed twice, and the remaining boolean flags are
			// fixed literals.
			ColumnDescriptor newCol = new ColumnDescriptor(i + 1, oldCol.getCatalog(), oldCol.getSchema(),
					oldCol.getTableName(), originalTableName, toColName, toColName,
					mappedColType.dataType, newColLength, newColPrecision, newColScale, newColLength,
					oldCol.isKey(), oldCol.isNullable(), oldCol.isAutoIncrement(),
					true, false, isUnsigned, false, oldCol.getDescription(), null, metaData);
			newColumns[i] = newCol;
		}

		return newColumns;
	}
	
	/**
	 * 格式化字段值。
	 * 
	 * @param value 字段值。
	 * @param format 格式定义。
	 * @return 字符串。
	 */
	public static String formatValue(Object value, String format) {
		// Null becomes an empty string; Date values, which include Timestamp, go through a new
		// SimpleDateFormat built from format on each call, and everything else uses toString, so
		// format is ignored for it.
		if (value == null)
			return "";

		if ((value instanceof Date) || (value instanceof Timestamp))
			return new SimpleDateFormat(format).format(value);
		return value.toString();
	}
	
	/**
	 * 从指定列数组中根据名称索引列对象。
	 * 
	 * @param columns 列数组。
	 * @param name 要查找的列名称。
	 * @param caseSensitive 查找列时是否大小写敏感的。
	 * @return 列的索引（从 0 开始），如果未找到则返回 -1。
	 */
	public static int findColumnIndex(ColumnDescriptor[] columns, String name, boolean caseSensitive) {
		// An alias hides the column name, so a column with an alias matches only by alias. The
		// first match wins, so with duplicate names the lowest index is returned; an empty array
		// returns -1.
		int i = 0;

		for (ColumnDescriptor col : columns) {
			if (col.getAlias() != null) {
				if (stringsEqual(name, col.getAlias(), caseSensitive))
					return i;
			} else {
				if (stringsEqual(name, col.getName(), caseSensitive))
					return i;
			}
			i++;
		}

		return -1;
	}
	
	/**
	 * 创建表。
	 * 
	 * @param dbConn 当前数据库连接。
	 * @param tableName 新表名称。
	 * @param cols 列数组。
	 * @param comment 表注释。
	 * @param tableType 数据库表类型。
	 * @param sqlOptions 查询选项。
	 */
	public static void createTable(Connection dbConn, TableName tableName, ColumnDescriptor[] cols, 
			String comment, String tableType, WriteOptions sqlOptions) throws Exception {
		// Every column is marked included; with ignoreDefaults equal to 1 the default value is
		// dropped from each definition, while any other value keeps it.
		ColumnList<ColumnDefinition> colDefs = new ColumnList<>();
		for (int i = 0; i < cols.length; i++) {
			ColumnDescriptor col = cols[i];
			ColumnDefinition colDef = ColumnDefinitionFactory.fromColumn(col);
			colDef.included = true;
			// 忽略默认值。
			if (sqlOptions.ignoreDefaults == 1) {
				colDef.hasDefault = false;
			}
			colDefs.add(colDef);
		}

		CreateTableStatement statement = new CreateTableStatement(null);
		statement.setTable(tableName);
		statement.setComment(comment);
		statement.setEngine(tableType);
		statement.setColumns(colDefs);
		// This statement is rendered with the Sqlite dialect builder, while the other statement
		// helpers here use QueryBuilder.create().
		QueryBuilder queryBuilder = QueryBuilder.forDialect("Sqlite");
		String query = queryBuilder.render(statement);
		SqlCommand command = new SqlCommand(SqlStatement.parse(query), 1);

		DbCursor cursor = null;
		DbResultSet result = null;

		// The result and cursor are closed in the finally block with close errors ignored, so only
		// failures of creating or executing the cursor reach the caller.
		try {
			cursor = dbConn.createCursor(command);
			result = dbConn.executeCursor(cursor, new ExecuteOptions(), 0);

		} finally {

			if (result != null) {
				try {
					result.close();
				} catch (Exception e2) {
					// Ignore.
				}
			}
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					// Ignore.
				}
			}
		}
	}
	
	/**
	 * 检查表是否存在。
	 * 
	 * @param databaseDriver 数据库连接驱动。
	 * @param tableName 表名称。
	 * @return 如果表存在则返回 <code>true</code>，否则返回 <code>false</code>。
	 */
	public static boolean tableExists(Connection databaseDriver, TableName tableName) throws Exception {
		try {
			// Existence is inferred from column metadata: null columns, an empty column array or
			// any exception while fetching counts as absent.
			ColumnDescriptor[] cols = databaseDriver.getColumns(tableName.getCatalog(), tableName.getSchema(), tableName.getName(), (String) null);
			return ((cols != null) && (cols.length > 0));

		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 删除表。
	 * 
	 * @param databaseDriver 数据库连接驱动。
	 * @param tableName 指定的表名称。
	 */
	public static void dropTable(Connection databaseDriver, TableName tableName) throws Exception {
		// Built with the default builder and run through a cursor as in createTable, with close
		// failures ignored.
		DropStatement statement = new DropStatement(null);
		statement.setTable(tableName);
		QueryBuilder queryBuilder = QueryBuilder.create();
		queryBuilder.add(statement);

		SqlCommand command = new SqlCommand(SqlStatement.parse(queryBuilder.build()), 1);

		DbCursor cursor = null;
		DbResultSet result = null;

		try {
			cursor = databaseDriver.createCursor(command);
			result = databaseDriver.executeCursor(cursor, new ExecuteOptions(), 0);

		} finally {

			if (result != null) {
				try {
					result.close();
				} catch (Exception e2) {
					// Ignore.
				}
			}
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					// Ignore.
				}
			}
		}
	}
	
	/**
	 * 修改表名。
	 * 
	 * @param adapter 当前数据库适配器。
	 * @param oldTableName 旧表名称。
	 * @param newTableName 新表名称。
	 */
	public static void alterTable(Context adapter, TableName oldTableName, TableName newTableName) throws Exception {
		// 新表名的 Schema 为空或与当前 Schema 相同时只使用表名。
		String currentSchema = adapter.getCurrentSchema();
		// Example: current schema app and new name APP.orders render as orders, while other.orders
		// stays qualified, since the schema comparison ignores case.
		TableName tmpTableName = ((newTableName.getSchema() != null) && (!Strings.equalsIgnoreCase(currentSchema, newTableName.getSchema()))) 
				? newTableName 
				: TableName.named(newTableName.getName());

		AlterStatement statement = new AlterStatement(null);
		// The new name goes in as a table reference and the old name as the statement's table.
		statement.addTableRef(new TableRef(tmpTableName));
		statement.setTable(oldTableName);
		QueryBuilder queryBuilder = QueryBuilder.create();
		queryBuilder.add(statement);

		SqlCommand command = new SqlCommand(SqlStatement.parse(queryBuilder.build()), 1);
		DbCursor cursor = null;
		DbResultSet result = null;

		try {
			cursor = adapter.createCursor(command);
			result = adapter.executeCursor(cursor, new ExecuteOptions(), 0);

		} finally {

			// Close failures are not caught here, so an exception from closing propagates to the
			// caller.
			if (result != null) {
				result.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * 清空表数据。
	 * 
	 * @param adapter 当前数据库适配器。
	 * @param oldTableName 旧表名称。
	 */
	public static void truncateTable(Context adapter, TableName oldTableName) throws Exception {
		// Truncation is expressed as a DeleteStatement on the table, with no other settings
		// applied before it is built.
		DeleteStatement statement = new DeleteStatement(null);
		statement.setTable(oldTableName);
		QueryBuilder queryBuilder = QueryBuilder.create();
		queryBuilder.add(statement);

		SqlCommand command = new SqlCommand(SqlStatement.parse(queryBuilder.build()), 1);
		DbCursor cursor = null;
		DbResultSet result = null;

		try {
			cursor = adapter.createCursor(command);
			result = adapter.executeCursor(cursor, new ExecuteOptions(), 0);

		} finally {

			if (result != null) {
				try {
					result.close();
				} catch (Exception e2) {
					// Ignore.
				}
			}
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					// Ignore.
				}
			}
		}
	}
	
	/**
	 * 把源表数据复制到目标表。
	 */
	public static void copyTableData(Context adapter, TableName sourceTable, TableName targetTable) throws Exception {
		// Column names come from the source table's metadata, and the same list serves both the
		// SELECT and the INSERT, pairing source and target columns by name.
		ColumnDescriptor[] scols = adapter.getColumns(sourceTable.getCatalog(), sourceTable.getSchema(), sourceTable.getName(), (String) null);
		ColumnList<ColumnReference> dcols = new ColumnList<>();
		
		for (int i = 0; i < scols.length; i++) {
			ColumnDescriptor col = scols[i];
			dcols.add(new ColumnReference(col.getName()));
		}

		// INSERT INTO ... SELECT ...
		SelectStatement container = new SelectStatement(null);
		container.setElements(dcols);
		container.setFirstSource(sourceTable);
		
		InsertSelectStatement statement = new InsertSelectStatement(null);
		statement.setTable(targetTable);
		statement.setColumns(dcols);
		statement.setSource(container);
		
		QueryBuilder queryBuilder = QueryBuilder.create();
		queryBuilder.add(statement);
		SqlCommand command = new SqlCommand(SqlStatement.parse(queryBuilder.build()), 1);

		DbCursor cursor = null;
		DbResultSet result = null;

		try {
			cursor = adapter.createCursor(command);
			result = adapter.executeCursor(cursor, new ExecuteOptions(), 0);

		} finally {

			if (result != null) {
				try {
					result.close();
				} catch (Exception e2) {
					// Ignore.
				}
			}
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					// Ignore.
				}
			}
		}
	}
	
	/**
	 * 合并导入数据记录。
	 * 
	 * @param adapter 当前数据库适配器。
	 * @param sourceName 源表名称。
	 * @param columns 数据列。
	 * @param targetName 目标表名称。
	 * @param sqlOptions 查询选项。
	 */
	public static void mergeTable(Context adapter, TableName sourceName, 
			ColumnDescriptor[] columns, TableName targetName, WriteOptions sqlOptions) throws Exception {
		// The MERGE text is assembled by hand with target alias D and source alias S instead of
		// going through QueryBuilder.
		String sourceTableName = adapter.quoteTableName(sourceName);
		String sourceTableAlias = "S";
		String targetTableName = adapter.quoteTableName(targetName);
		String targetTableAlias = "D";

		StringBuilder keyClause = new StringBuilder();
		StringBuilder keyClause2 = new StringBuilder();
		StringBuilder updateClause = new StringBuilder();
		StringBuilder insertCols = new StringBuilder();
		StringBuilder insertVals = new StringBuilder();

		// Example with columns id (key) and name, ignoring quoting: ON (D.id=S.id) WHEN MATCHED
		// THEN UPDATE SET D.name=S.name WHEN NOT MATCHED THEN INSERT (id, name) VALUES (S.id,
		// S.name).
		for (ColumnDescriptor col : columns) {
			String cn = adapter.quoteIdentifier(col.getName());
			boolean isKeyCol = false;

			if (isKeyColumn(col, sqlOptions)) {
				isKeyCol = true;

				if (keyClause.length() > 0)
					keyClause.append(" AND ");
				keyClause.append(targetTableAlias).append(".").append(cn);
				keyClause.append("=");
				keyClause.append(sourceTableAlias).append(".").append(cn);
			}

			// 非 KEY 字段，没有 KEY 字段时用作匹配条件。
			if (!isKeyCol) {

				if (keyClause2.length() > 0)
					keyClause2.append(" AND ");
				keyClause2.append(targetTableAlias).append(".").append(cn);
				keyClause2.append("=");
				keyClause2.append(sourceTableAlias).append(".").append(cn);
			}

			// matched.
			if (!isKeyCol) {
				// Key columns never appear in UPDATE SET; if every column is a key, the WHEN
				// MATCHED clause is left out.
				if (updateClause.length() > 0)
					updateClause.append(", ");
				updateClause.append(targetTableAlias).append(".").append(cn);
				updateClause.append("=");
				updateClause.append(sourceTableAlias).append(".").append(cn);
			}

			// not matched.
			if (insertCols.length() > 0)
				insertCols.append(", ");
			insertCols.append(cn);

			if (insertVals.length() > 0)
				insertVals.append(", ");
			insertVals.append(sourceTableAlias).append(".").append(cn);
		}

		// 指定 KEY 字段。
		if ((sqlOptions.keyMode == 1) && (sqlOptions.keyColumns != null)) {
			// In manual key mode the ON condition is rebuilt from keyColumns as given, including
			// names absent from columns, while the UPDATE list still follows isKeyColumn's
			// case-insensitive match.
			keyClause = new StringBuilder();

			for (String keyField : sqlOptions.keyColumns) {
				String keyFieldName = adapter.quoteIdentifier(keyField);

				if (keyClause.length() > 0)
					keyClause.append(" AND ");
				keyClause.append(targetTableAlias).append(".").append(keyFieldName);
				keyClause.append("=");
				keyClause.append(sourceTableAlias).append(".").append(keyFieldName);
			}
		}

		StringBuilder str = new StringBuilder();
		str.append("MERGE INTO ").append(targetTableName).append(" AS ").append(targetTableAlias).append(" ");
		str.append("USING ").append(" ").append(sourceTableName).append(" AS ").append(sourceTableAlias).append(" ");
		// keyClause2 is used only when no key condition was built; it matches on every non-key
		// column.
		str.append("ON (").append((keyClause.length() > 0) ? keyClause : keyClause2).append(")");
		str.append((updateClause.length() > 0) ? " WHEN MATCHED THEN UPDATE SET " + updateClause : "");
		str.append(" WHEN NOT MATCHED THEN");
		str.append(" INSERT (").append(insertCols).append(")");
		str.append(" VALUES (").append(insertVals).append(");");

		SqlCommand command = new SqlCommand(SqlStatement.parse(str.toString()), 1);

		DbCursor cursor = null;
		DbResultSet result = null;

		try {
			cursor = adapter.createCursor(command);
			result = adapter.executeCursor(cursor, new ExecuteOptions(), 0);

		} finally {

			if (result != null) {
				try {
					result.close();
				} catch (Exception e2) {
					// Ignore.
				}
			}
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					// Ignore.
				}
			}
		}

	}
	
	/**
	 * 返回指定索引的列数组。
	 * 
	 * @param allColumns 所有列数组。
	 * @param selectedColumnIndexes 字段索引。
	 * @return 指定索引的列。
	 */
	public static ColumnDescriptor[] selectColumns(ColumnDescriptor[] allColumns, Integer[] selectedColumnIndexes) {
		// Selected columns.
		List<ColumnDescriptor> selectedColumns = new ArrayList<>();

		// Entries of -1 are skipped and the rest index allColumns directly, so an out-of-range
		// index throws ArrayIndexOutOfBoundsException; the output keeps the order of the index
		// array.
		for (int j = 0; j < selectedColumnIndexes.length; j++) {
			if (selectedColumnIndexes[j] != -1)
				selectedColumns.add(allColumns[selectedColumnIndexes[j]]);
		}

		return selectedColumns.toArray(new ColumnDescriptor[selectedColumns.size()]);
	}
	
	/**
	 * 数据类型兼容。
	 * 
	 * 参考: java.sql.Types
	 * 
	 * @param sqlTypeCode JDBC 数据类型定义。
	 * @return 兼容后的 JDBC 数据类型定义。
	 */
	public static int normalizeJdbcType(int sqlTypeCode) {
		// The standard small integer codes each map one size up: TINYINT to SMALLINT, SMALLINT to
		// INTEGER, INTEGER to BIGINT; the other listed codes share those results, and any unlisted
		// code is returned unchanged.
		switch (sqlTypeCode) {
		case Types.TINYINT: case 994:
			return Types.SMALLINT;
		case Types.INTEGER: case 1004:
			return Types.BIGINT;
		case Types.SMALLINT: case 1005:
			return Types.INTEGER;
		case 995:
			return Types.BIGINT;
		default:
			return sqlTypeCode;
		}
	}
	
	/**
	 * 检查字段是否是 KEY 字段。
	 * 
	 * @param col 字段定义。
	 * @param sqlOptions 查询选项。
	 * @return 如果字段是 KEY 字段则返回 <code>true</code>，否则返回 <code>false</code>。
	 */
	public static boolean isKeyColumn(ColumnDescriptor col, WriteOptions sqlOptions) {
		// 手动指定。
		if (sqlOptions.keyMode == 1) {
			// With keyMode 1 only the configured names count, compared ignoring case, and a null
			// keyColumns list makes no column a key; any other mode uses the column's own key
			// flag.
			String colName = col.getName();

			if (sqlOptions.keyColumns != null) {
				for (String keyField : sqlOptions.keyColumns) {
					if (Strings.equalsIgnoreCase(colName, keyField))
						return true;
				}
			}
			return false;
		}

		return col.isKey();
	}
	
	/**
	 * 启动事务。
	 * 
	 * begin transaction.
	 * @param targetAdapter 当前数据库适配器。
	 * @param requiredAutoCommit 是否需要自动提交。
	 * @param containsDDL 是否包含数据定义语言命令。
	 * @param loggingProbe 日志接收器。
	 */
	public static void beginTransaction(Context targetAdapter, boolean requiredAutoCommit, 
			boolean containsDDL, ConnectionHolder loggingProbe) throws Exception {
		// Without DDL the auto-commit state is left untouched and only a log entry is written.
		if (!containsDDL) {
			if (loggingProbe != null)
				loggingProbe.log(5, Messages.get("[Temporary Table Mode]"), "Skin verify.");
			return;
		}

		boolean skipped = false;
		// With ddlAutoCommit set, auto-commit is switched off so the work runs in a transaction;
		// without it, pending work is committed, auto-commit is turned on, and skipped records
		// that no transaction was started.
		if (requiredAutoCommit) {
			if (targetAdapter.getOptions().ddlAutoCommit) {
				if (targetAdapter.isAutoCommit())
					targetAdapter.setAutoCommit(false);

			} else {
				if (!targetAdapter.isAutoCommit()) {
					targetAdapter.commit();
					targetAdapter.setAutoCommit(true);
				}
				skipped = true;
			}

		} else {
			// When auto-commit is not required, it is turned off.
			if (targetAdapter.isAutoCommit())
				targetAdapter.setAutoCommit(false);
		}

		if (loggingProbe != null)
			loggingProbe.log(5, Messages.get("[Table ContainsDDL]"), skipped ? "Commit and skip begin transaction." : "Verify and begin transaction.");
	}
	
	/**
	 * 提交事务。
	 * 
	 * commit transaction.
	 * @param targetAdapter 当前数据库适配器。
	 * @param requiredAutoCommit 是否需要自动提交。
	 * @param containsDDL 是否包含数据定义语言命令。
	 * @param loggingProbe 日志接收器。
	 */
	public static void commitTransaction(Context targetAdapter, boolean requiredAutoCommit, 
			boolean containsDDL, ConnectionHolder loggingProbe) throws Exception {
		if (!containsDDL) {
			if (loggingProbe != null)
				loggingProbe.log(5, Messages.get("[Table ContainsDDL]"), "Skin verify.");
			return;
		}

		boolean skipped = false;
		// Each branch commits only when auto-commit is off; the branches differ only in the log
		// message chosen through skipped.
		if (requiredAutoCommit) {
			if (targetAdapter.getOptions().ddlAutoCommit) {
				if (!targetAdapter.isAutoCommit())
					targetAdapter.commit();

			} else {
				if (!targetAdapter.isAutoCommit())
					targetAdapter.commit();
				skipped = true;
			}

		} else {
			if (!targetAdapter.isAutoCommit())
				targetAdapter.commit();
		}

		if (loggingProbe != null)
			loggingProbe.log(5, Messages.get("[Table ContainsDDL]"), skipped ? "Skip commit transaction" : "Commit transaction.");
	}
	
	/**
	 * 回滚事务。
	 * 
	 * rollback transaction.
	 * @param targetAdapter 当前数据库适配器。
	 * @param requiredAutoCommit 是否需要自动提交。
	 * @param containsDDL 是否包含数据定义语言命令。
	 * @param loggingProbe 日志接收器。
	 * @param thrown 事务异常。
	 */
	public static void rollbackTransaction(Context targetAdapter, boolean requiredAutoCommit, 
			boolean containsDDL, ConnectionHolder loggingProbe, Exception thrown) throws Exception {
		// The original error is logged at level 1 before the DDL check, so it is recorded even
		// when no rollback is attempted.
		if (loggingProbe != null)
			loggingProbe.log(1, Messages.get("[Table ContainsDDL]"), Strings.errorMessage(thrown));
		
		if (!containsDDL) {
			if (loggingProbe != null)
				loggingProbe.log(5, Messages.get("[Table ContainsDDL]"), "Skin verify.");
			return;
		}

		boolean skipped = false;
		// Failures inside the rollback step are caught and logged, so this method does not throw
		// from it and the caller keeps handling thrown.
		try {
			if (requiredAutoCommit) {
				if (targetAdapter.getOptions().ddlAutoCommit) {
					if (!targetAdapter.isAutoCommit())
						targetAdapter.rollback();

				} else {
					if (targetAdapter.isAutoCommit())
						targetAdapter.rollback();
					skipped = true;
				}

			} else {
				if (!targetAdapter.isAutoCommit())
					targetAdapter.rollback();
			}

			if (loggingProbe != null)
				loggingProbe.log(5, Messages.get("[Table ContainsDDL]"), skipped ? "Skip rollback transaction" : "Rollback transaction.");

		} catch (Exception e2) {

			if (loggingProbe != null)
				loggingProbe.log(1, Messages.get("[Table ContainsDDL]"), "Unable to rollback transaction. Error: " + Strings.errorMessage(e2));
		}
	}
	
	/**
	 * 设置自动提交。
	 */
	public static void setAutoCommit(Context targetAdapter, boolean autoCommit) throws Exception {
		// Compares first, so the adapter's setAutoCommit is called only when the state actually
		// changes.
		if (targetAdapter.isAutoCommit() != autoCommit)
			targetAdapter.setAutoCommit(autoCommit);
	}
	
	/**
	 * Converts a <code>LocalDateTime</code> instance to a <code>Timestamp</code>.
	 * 
	 * @param localDateTime the local date time, may be null
	 * @param timeZone the zone id; blank means the default zone
	 * @return the timestamp, or null if <code>localDateTime</code> is null
	 */
	public static Timestamp toTimestamp(LocalDateTime localDateTime, String timeZone) {
		if(localDateTime == null) return null;
		Timestamp timestamp;
		
		// A blank zone lets Timestamp.valueOf read the fields in the JVM default zone; otherwise
		// the given zone id fixes the instant, and an unknown id makes ZoneId.of throw.
		if(Strings.isBlank(timeZone)) {
			timestamp = Timestamp.valueOf(localDateTime);
			
		} else {
			timestamp = Timestamp.from(localDateTime.atZone(ZoneId.of(timeZone)).toInstant());
		}
		
		return timestamp;
	}
	
	/**
	 * Normalizes a trailing numeric offset such as +8 or -0530 to the +HH:MM form.
	 * 
	 * @param timezoneOffset the time zone string
	 * @return the normalized string, or the input if it has no offset or already contains ':'
	 */
	public static String normalizeTimezoneOffset(String timezoneOffset) {
		if(timezoneOffset == null) return null;
		// '+' is searched first, so a '-' is used only when no '+' exists; the text from that sign
		// on is the offset and the text before it is kept as the prefix.
		int pos = timezoneOffset.indexOf('+') != -1 ? timezoneOffset.indexOf('+') : timezoneOffset.indexOf('-');
		if(pos == -1) return timezoneOffset;
		
		String sign = timezoneOffset.substring(pos);
		if(sign.indexOf(':') != -1) return timezoneOffset;
		String prefix = timezoneOffset.substring(0, pos);
		
		// Example traces: GMT+8 gives prefix GMT, hour 08, minute 00, result GMT+08:00; -0530
		// gives -05:30; UTC+ returns just UTC.
		if(sign.length() == 1) { // only '+' and '-'
			return prefix;
		}
		
		char sig = sign.charAt(0);
		String hour = sign.length() > 2 ? sign.substring(1, 3) : sign.substring(1);
		if(hour.length() == 1) hour = "0" + hour;
		
		String minute = "00";
		if(sign.length() > 3) minute = sign.substring(3);
		
		return prefix + sig + hour + ":" + minute;
	}
}
