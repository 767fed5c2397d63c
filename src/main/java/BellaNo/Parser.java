package BellaNo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads query text into statements; SHOW DATABASES and SHOW TABLES become SELECTs on INFORMATION_SCHEMA. */
final class Parser {
	private static final Pattern SHOW_DATABASES = Pattern.compile("(?is)\\s*SHOW\\s+(?:DATABASES|SCHEMAS)\\s*(?:LIKE\\s+'([^']*)')?\\s*;?\\s*");
	private static final Pattern SHOW_TABLES = Pattern.compile("(?is)\\s*SHOW\\s+(FULL\\s+)?TABLES(?:\\s+(?:FROM|IN)\\s+`?([^`\\s;]+)`?)?\\s*(?:LIKE\\s+'([^']*)')?\\s*;?\\s*");
	static final Pattern SHOW_COLUMNS = Pattern.compile("(?is)\\s*SHOW\\s+(FULL\\s+)?(?:COLUMNS|FIELDS)\\s+(?:FROM|IN)\\s+`?([^`\\s;.]+)`?(?:\\.`?([^`\\s;]+)`?)?(?:\\s+(?:FROM|IN)\\s+`?([^`\\s;]+)`?)?\\s*;?\\s*");

	/** The statements of sql; values the rewritten SHOW texts need are added to params. */
	SqlStatement[] parse(String sql, ExecuteOptions params, String defaultDatabase) throws Exception {
		Matcher m = SHOW_DATABASES.matcher(sql);
		if (m.matches())
			return one("SELECT SCHEMA_NAME AS `Database` FROM INFORMATION_SCHEMA.SCHEMATA" + like("SCHEMA_NAME", m.group(1), params) + " ORDER BY `Database`");
		m = SHOW_TABLES.matcher(sql);
		if (m.matches()) {
			String database = m.group(2) != null ? m.group(2) : defaultDatabase;
			if (database == null)
				throw new ColumnException("Connection", ErrorMessages.format("No database selected."));
			params.add(new NamedValue("1", database));
			String column = "`Tables_in_" + database.replace("`", "``") + "`";
			return one("SELECT TABLE_NAME AS " + column + (m.group(1) != null ? ", TABLE_TYPE AS Table_type" : "")
					+ " FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ?" + like("TABLE_NAME", m.group(3), params) + " ORDER BY " + column);
		}
		// A statement that does not parse keeps its error and goes as text to the database it would run on.
		return SqlStatement.parseAll(sql);
	}

	private static String like(String column, String pattern, ExecuteOptions params) {
		if (pattern == null)
			return "";
		params.add(new NamedValue(String.valueOf(params.size() + 1), pattern));
		return (params.size() == 1 ? " WHERE " : " AND ") + column + " LIKE ?";
	}

	private static SqlStatement[] one(String sql) {
		return new SqlStatement[] { SqlStatement.parse(sql) };
	}

	/** The database names a statement's tables are qualified with; a SELECT of server variables without FROM is INFORMATION_SCHEMA's. */
	static String[] databases(SqlStatement statement) {
		if (statement.getStatement() instanceof SelectStatement && ((SelectStatement) statement.getStatement()).getFirstSource() == null)
			for (SelectItem item : ((SelectStatement) statement.getStatement()).getSelectList())
				if (item instanceof ColumnReference && ((ColumnReference) item).getName().startsWith("@@"))
					return new String[] { SystemDatabase.INFORMATION_SCHEMA };
		Set<String> names = new LinkedHashSet<String>();
		for (TableName table : tables(statement.getStatement()))
			if (table.getSchema() != null)
				names.add(table.getSchema());
		return names.toArray(new String[0]);
	}

	/** The statement's own table and the tables a SELECT reads. */
	static List<TableName> tables(BaseStatement statement) {
		List<TableName> list = new ArrayList<TableName>();
		if (statement == null)
			return list;
		if (statement.getTableName() != null)
			list.add(statement.getTableName());
		if (statement instanceof SelectStatement) {
			SelectStatement select = (SelectStatement) statement;
			if (select.getFirstSource() != null && select.getFirstSource().getTable() != null && !list.contains(select.getFirstSource().getTable()))
				list.add(select.getFirstSource().getTable());
			for (JoinSpec join : select.getJoins())
				if (join.getSource().getTable() != null)
					list.add(join.getSource().getTable());
		}
		return list;
	}
}
