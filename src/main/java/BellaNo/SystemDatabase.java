/*
 * Answers SQL SELECTs about the server's own metadata and users. execute accepts only a SELECT
 * without joins. It collects column = value equalities from the filter and passes them to table(),
 * which builds a RowList for SCHEMATA, TABLES, COLUMNS or mysql.user from the session. Each row is
 * then tested with evaluate, projected to the select list, sorted and cut to the LIMIT. getColumns
 * reuses table() with no pushed values to describe the tables, and the session is the only state
 * the methods share.
 */
package BellaNo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * INFORMATION_SCHEMA and mysql: tables built from the served databases' metadata and the server's
 * users, queried by SELECT with WHERE, ORDER BY and LIMIT.
 */
final class SystemDatabase extends Database {
	static final String INFORMATION_SCHEMA = "INFORMATION_SCHEMA";
	static final String MYSQL = "mysql";
	/**
	 * The rows.add calls in table() pass values in exactly these positions, so reordering or
	 * adding a name means changing those calls too.
	 */
	private static final String[] SCHEMATA = { "CATALOG_NAME", "SCHEMA_NAME", "DEFAULT_CHARACTER_SET_NAME", "DEFAULT_COLLATION_NAME", "SQL_PATH" };
	private static final String[] TABLES = { "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "TABLE_TYPE", "ENGINE", "TABLE_ROWS", "TABLE_COMMENT" };
	private static final String[] COLUMNS = { "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "COLUMN_NAME", "ORDINAL_POSITION", "COLUMN_DEFAULT",
			"IS_NULLABLE", "DATA_TYPE", "CHARACTER_MAXIMUM_LENGTH", "NUMERIC_PRECISION", "NUMERIC_SCALE", "COLUMN_TYPE", "COLUMN_KEY", "EXTRA", "COLUMN_COMMENT" };
	/**
	 * Supplies the databases, users, default database and connection id that the tables and
	 * functions read.
	 */
	private final ServerSession session;

	SystemDatabase(String name, ServerSession session) {
		super(name, null);
		this.session = session;
	}

	@Override
	DbResultSet execute(SqlCommand command, ExecuteOptions options) throws Exception {
		BaseStatement statement = command.getStatement().getStatement();
		if (!(statement instanceof SelectStatement) || !((SelectStatement) statement).getJoins().isEmpty())
			throw new UnsupportedFeatureException(ErrorMessages.format("Only single-table SELECT is supported on {0}.", name));
		SelectStatement select = (SelectStatement) statement;
		// A row is kept only when both the filter's condition and its remainder are true; only the
		// condition is searched for pushed equalities.
		ScopedFilter filter = (ScopedFilter) new InfoSchemaFilter().filter(new ZoneNode(select));
		RowList source;
		// Without FROM, one row with no columns is used, so a query such as SELECT
		// @@version_comment is evaluated exactly once.
		if (select.getFirstSource() == null) {
			source = new RowList(null);
			source.add();
		} else {
			// The map ignores case, so a WHERE on table_schema is found by the lookup of
			// TABLE_SCHEMA.
			Map<String, Object> pushed = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
			equalities(filter.getCondition(), options, pushed);
			TableName table = select.getFirstSource().getTable();
			// An unqualified table name is looked up in this database.
			source = table(table.getSchema() == null ? name : table.getSchema(), table.getName(), pushed);
		}
		List<String> names = new ArrayList<String>();
		List<Expression> items = new ArrayList<Expression>();
		for (SelectItem item : select.getSelectList()) {
			// A star expands to every source column in source order.
			if (item instanceof ColumnReference && ((ColumnReference) item).isStar()) {
				for (String n : source.names) {
					names.add(n);
					items.add(new ColumnReference(n));
				}
			} else {
				names.add(label(item));
				items.add(item instanceof ExpressionStep ? ((ExpressionStep) item).getExpression() : item);
			}
		}
		RowList result = new RowList(select.getFirstSource() == null ? null : select.getFirstSource().getTable().getName(), names.toArray(new String[0]));
		ColumnList<Expression> keys = select.getSortSpec() == null ? null : select.getSortSpec().getItems();
		int width = items.size();
		int[] sort = new int[keys == null ? 0 : keys.size()];
		for (int k = 0; k < sort.length; k++) {
			// A sort key that is not an output column is computed as a hidden one, dropped after sorting.
			sort[k] = result.find(((PipelineStep) keys.get(k)).getName());
			// For example, ORDER BY TABLE_NAME with only COLUMN_NAME selected gives width 1, and
			// TABLE_NAME is appended at index 1.
			if (sort[k] < 0) {
				sort[k] = items.size();
				items.add(keys.get(k));
			}
		}
		for (Object[] row : source.rows) {
			// isTrue(null) is false, so a condition that is unknown because of a NULL drops the
			// row.
			if (!isTrue(evaluate(filter.getCondition(), source, row, options)) || !isTrue(evaluate(filter.getRemainder(), source, row, options)))
				continue;
			Object[] out = new Object[items.size()];
			for (int i = 0; i < out.length; i++)
				out[i] = evaluate(items.get(i), source, row, options);
			result.rows.add(out);
		}
		// List.sort is stable, so sorting by the last key first leaves the earlier keys in
		// control. For ORDER BY a, b, rows are sorted by b, then by a, and ties on a keep their b
		// order.
		for (int k = sort.length - 1; k >= 0; k--) {
			int column = sort[k];
			Comparator<Object[]> order = (a, b) -> compare(a[column], b[column]);
			result.rows.sort(select.getSortSpec().isDescending(k) ? order.reversed() : order);
		}
		// Removes the hidden sort columns, keeping only the first width values of each row.
		if (items.size() > width)
			result.rows.replaceAll(row -> Arrays.copyOf(row, width));
		int limit = select.getLimitValue();
		// A negative limit value leaves all rows.
		if (limit >= 0 && result.rows.size() > limit)
			result.rows.subList(limit, result.rows.size()).clear();
		return result;
	}

	private static String label(SelectItem item) {
		// An alias wins, a function is labelled as its name followed by "()", and a literal is
		// labelled by its text, with NULL for a null value.
		if (item instanceof PipelineStep && ((PipelineStep) item).hasAlias())
			return ((PipelineStep) item).getAlias();
		if (item instanceof FunctionExpression)
			return ((FunctionExpression) item).getName() + "()";
		if (item instanceof ExpressionStep && ((ExpressionStep) item).getExpression() instanceof LiteralExpression)
			return ((LiteralExpression) ((ExpressionStep) item).getExpression()).getValue().getString("NULL");
		return ((PipelineStep) item).getName();
	}

	/** Collects column = value conditions of an AND tree. */
	private void equalities(Expression e, ExecuteOptions options, Map<String, Object> out) {
		// Only AND branches are followed, so an equality inside OR or NOT is never pushed. If the
		// same column appears twice, the later value replaces the earlier one.
		if (e instanceof LogicalNode && ((LogicalNode) e).getOperator() == CombineOperator.And) {
			equalities(((LogicalNode) e).getLeft(), options, out);
			equalities(((LogicalNode) e).getRight(), options, out);
		} else if (e instanceof ComparisonNode && ((ComparisonNode) e).getOperator() == ComparisonOperator.EQUAL
				&& ((ComparisonNode) e).getLeft() instanceof PipelineStep) {
			Expression right = ((ComparisonNode) e).getRight();
			// These right sides need no row, so they are evaluated with a null source and row.
			if (right instanceof LiteralExpression || right instanceof ParameterExpression || right instanceof FunctionExpression)
				out.put(((PipelineStep) ((ComparisonNode) e).getLeft()).getColumnName(), evaluate(right, null, null, options));
		}
	}

	private RowList table(String schema, String table, Map<String, Object> pushed) throws Exception {
		// Uppercasing makes the lookup ignore case, so information_schema.tables matches
		// INFORMATION_SCHEMA.TABLES.
		String qualified = schema.toUpperCase() + "." + table.toUpperCase();
		switch (qualified) {
		case "INFORMATION_SCHEMA.SCHEMATA": {
			RowList rows = new RowList(table, SCHEMATA);
			// SCHEMATA ignores pushed values and lists every database of the session.
			for (DatabaseEntry entry : session.getDatabases().values())
				rows.add("def", entry.getName(), "utf8mb4", "utf8mb4_general_ci", null);
			return rows;
		}
		case "INFORMATION_SCHEMA.TABLES": {
			RowList rows = new RowList(table, TABLES);
			for (DatabaseEntry entry : databases(pushed)) {
				// An entry that is not served is cast to SystemDatabase and lists its own table
				// names, as BASE TABLE under mysql and as SYSTEM VIEW otherwise.
				if (!entry.isServed()) {
					for (String t : ((SystemDatabase) entry.getDatabase()).tableNames())
						rows.add("def", entry.getName(), t, entry.getName().equals(MYSQL) ? "BASE TABLE" : "SYSTEM VIEW", null, null, "");
					continue;
				}
				for (TableDetails t : entry.getDatabase().getTables())
					rows.add("def", entry.getName(), t.getName(), "VIEW".equalsIgnoreCase(t.getType()) ? "VIEW" : "BASE TABLE", null, null, "");
			}
			return rows;
		}
		case "INFORMATION_SCHEMA.COLUMNS": {
			RowList rows = new RowList(table, COLUMNS);
			// A pushed TABLE_NAME narrows the columns requested from each database; with none,
			// null is passed for the table.
			Object tableName = pushed.get("TABLE_NAME");
			for (DatabaseEntry entry : databases(pushed)) {
				for (ColumnDescriptor c : entry.getDatabase().getColumns(null, null, tableName == null ? null : tableName.toString())) {
					String type = MySqlTypes.toTypeName(c.getDataType(), c.getColumnSize(), c.getPrecision(), c.getScale(), true);
					// Types whose field code is 252 or above get CHARACTER_MAXIMUM_LENGTH; all
					// others get NUMERIC_PRECISION and NUMERIC_SCALE.
					boolean text = MySqlTypes.toFieldType(c.getDataType()) >= 252;
					// DATA_TYPE is COLUMN_TYPE cut at its first parenthesis, so varchar(255)
					// becomes varchar.
					rows.add("def", entry.getName(), c.getTableName(), c.getColumnName(), rows.rows.size() + 1L, null, c.isNullable() ? "YES" : "NO",
							type.replaceAll("\\(.*", ""), text ? (Object) (long) c.getColumnSize() : null,
							text ? null : (Object) (long) c.getPrecision(), text ? null : (Object) (long) c.getScale(), type, c.isKey() ? "PRI" : "",
							c.isAutoIncrement() ? "auto_increment" : "", "");
				}
			}
			return rows;
		}
		case "MYSQL.USER": {
			RowList rows = null;
			// The column names come from the record keys of the first user; each user adds one row
			// of record values.
			for (String user : session.getUsers()) {
				UserPrivilegeDefaults defaults = new UserPrivilegeDefaults();
				defaults.put("User", user);
				PrivilegeRecord record = defaults.defaults();
				if (rows == null)
					rows = new RowList(table, record.keySet().toArray(new String[0]));
				rows.rows.add(record.values().toArray());
			}
			return rows;
		}
		default:
			// Any other schema and table pair is reported as missing.
			throw new ColumnException("Connection", ErrorMessages.format("Table '{0}.{1}' doesn't exist.", schema, table));
		}
	}

	/** The system tables this database holds. */
	List<String> tableNames() {
		// The mysql database holds only user; a database with any other name holds the three
		// INFORMATION_SCHEMA tables.
		List<String> names = new ArrayList<String>();
		if (name.equals(MYSQL))
			names.add("user");
		else
			for (String t : new String[] { "SCHEMATA", "TABLES", "COLUMNS" })
				names.add(t);
		return names;
	}

	/** The databases a pushed TABLE_SCHEMA = value names (none for NULL), or all. */
	private List<DatabaseEntry> databases(Map<String, Object> pushed) {
		List<DatabaseEntry> list = new ArrayList<DatabaseEntry>();
		Object schema = pushed.get("TABLE_SCHEMA");
		for (DatabaseEntry entry : session.getDatabases().values())
			if (!pushed.containsKey("TABLE_SCHEMA") || schema != null && entry.getName().equalsIgnoreCase(SystemDatabase.text(schema)))
				list.add(entry);
		return list;
	}

	@Override
	public ColumnDescriptor[] getColumns(String catalog, String schema, String table) throws Exception {
		List<ColumnDescriptor> list = new ArrayList<ColumnDescriptor>();
		for (String t : tableNames()) {
			// The table argument is matched as a LIKE pattern against each system table name.
			if (table != null && !like(t, table))
				continue;
			// An empty map means nothing is pushed, so the full table is built just to read its
			// columns.
			RowList rows = this.table(name, t, new TreeMap<String, Object>());
			for (ColumnDescriptor c : rows.getColumns())
				list.add(new ColumnDescriptor(list.size() + 1, "def", name, t, c.getName(), c.getDataType(), c.getColumnSize(), 0, 0, 10, false, true,
						false, true, true, false, false, null, null, null));
		}
		return list.toArray(new ColumnDescriptor[0]);
	}

	Object evaluate(Expression e, RowList source, Object[] row, ExecuteOptions options) {
		// A missing filter part counts as true, so it never drops a row.
		if (e == null)
			return Boolean.TRUE;
		if (e instanceof ExpressionStep)
			return evaluate(((ExpressionStep) e).getExpression(), source, row, options);
		if (e instanceof LiteralExpression) {
			ExpressionValue value = ((LiteralExpression) e).getValue();
			String text = value.getString("");
			// A whole-number literal that arrives as a Double becomes a Long. For example, 42
			// gives 42L while 4.5 stays a Double; the 18-digit cap keeps the text within the range
			// of a long.
			return value.getValue() instanceof Double && text.matches("-?\\d{1,18}") ? (Object) Long.valueOf(text) : value.getValue();
		}
		if (e instanceof ParameterExpression)
			return options.get(((ParameterExpression) e).getIndex()).getValue();
		if (e instanceof FunctionExpression)
			return function(((FunctionExpression) e).getName());
		if (e instanceof ColumnReference) {
			String name = ((ColumnReference) e).getName();
			// A name with the @@ prefix is a system variable, not a column.
			if (name.startsWith("@@"))
				return variable(name.substring(2));
			int column = source.find(name);
			if (column < 0)
				throw new IllegalArgumentException(ErrorMessages.format("Unknown column '{0}'.", name));
			return row[column];
		}
		if (e instanceof UnaryExpression && "NOT".equalsIgnoreCase(((UnaryExpression) e).getOperator())) {
			Object v = evaluate(((UnaryExpression) e).getOperand(), source, row, options);
			// NOT of NULL stays NULL.
			return v == null ? null : !isTrue(v);
		}
		if (e instanceof LogicalNode) {
			LogicalNode node = (LogicalNode) e;
			Object l = evaluate(node.getLeft(), source, row, options), r = evaluate(node.getRight(), source, row, options);
			boolean and = node.getOperator() == CombineOperator.And;
			// A definite false decides AND and a definite true decides OR, even when the other
			// side is NULL. Otherwise any NULL gives NULL; for example, NULL AND FALSE is false,
			// but NULL AND TRUE is NULL.
			if (l != null && isTrue(l) != and || r != null && isTrue(r) != and)
				return !and;
			return l == null || r == null ? null : and;
		}
		if (e instanceof ComparisonNode) {
			ComparisonNode node = (ComparisonNode) e;
			Object l = evaluate(node.getLeft(), source, row, options), r = evaluate(node.getRight(), source, row, options);
			switch (node.getOperator()) {
			// IS and IS NOT only test the left side for null.
			case IS:
				return l == null;
			case IS_NOT:
				return l != null;
			default:
				break;
			}
			// Every other comparison with a NULL side is unknown.
			if (l == null || r == null)
				return null;
			int c = compare(l, r);
			switch (node.getOperator()) {
			case EQUAL: return c == 0;
			case NOT_EQUAL: return c != 0;
			case LESS: return c < 0;
			case LESS_EQUAL: return c <= 0;
			case GREATER: return c > 0;
			case GREATER_EQUAL: return c >= 0;
			case LIKE: return like(l.toString(), r.toString());
			case NOT_LIKE: return !like(l.toString(), r.toString());
			default: break;
			}
		}
		throw new IllegalArgumentException(ErrorMessages.format("The expression {0} is not supported on system tables.", e.getClass().getSimpleName()));
	}

	private static boolean isTrue(Object v) {
		// Booleans count as they are, numbers when they are non-zero, and other values when their
		// text is not empty; null is false.
		return v instanceof Boolean ? (Boolean) v : v instanceof Number ? ((Number) v).doubleValue() != 0 : v != null && !v.toString().isEmpty();
	}

	/** Numbers by value, anything else as text ignoring case. */
	private static int compare(Object l, Object r) {
		if (l == null || r == null)
			return l == r ? 0 : l == null ? -1 : 1;
		if (l instanceof Number && r instanceof Number)
			return Double.compare(((Number) l).doubleValue(), ((Number) r).doubleValue());
		// A number compared with text is compared as text, so 10 sorts before '9'.
		return text(l).compareToIgnoreCase(text(r));
	}

	private static String text(Object v) {
		// Byte arrays are read as UTF-8 text.
		return v instanceof byte[] ? new String((byte[]) v, java.nio.charset.StandardCharsets.UTF_8) : v.toString();
	}

	/** SQL LIKE with % and _, ignoring case. */
	static boolean like(String value, String pattern) {
		if (value == null)
			return false;
		// The (?is) flags ignore case and let the dot match line breaks. Every other character is
		// quoted, so 'T_B%' matches TABLES.
		StringBuilder regex = new StringBuilder("(?is)");
		for (char ch : pattern.toCharArray())
			regex.append(ch == '%' ? ".*" : ch == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(ch)));
		return value.matches(regex.toString());
	}

	private Object function(String name) {
		// Function names are matched ignoring case.
		switch (name.toLowerCase()) {
		case "database":
		case "schema":
			return session.getDefaultDatabase();
		case "version":
			return variable("version");
		case "connection_id":
			return Long.valueOf(session.getConnectionId());
		case "user":
		case "current_user":
		case "session_user":
			// The user is reported with the host part %.
			return session.getUser() + "@%";
		default:
			throw new IllegalArgumentException(ErrorMessages.format("Unknown function '{0}'.", name));
		}
	}

	/** Server variables the clients read on connecting. */
	private static Object variable(String name) {
		String n = name.toLowerCase();
		// A session. or global. prefix is dropped, so @@session.autocommit reads autocommit.
		if (n.startsWith("session.") || n.startsWith("global."))
			n = n.substring(n.indexOf('.') + 1);
		switch (n) {
		case "version":
			return ServerSession.VERSION;
		case "version_comment":
			return "SQL server over data sources";
		case "max_allowed_packet":
			return 16777216L;
		case "autocommit":
		case "auto_increment_increment":
			return 1L;
		case "lower_case_table_names":
		case "performance_schema":
		case "tx_read_only":
		case "transaction_read_only":
		case "query_cache_size":
			return 0L;
		case "net_write_timeout":
			return 60L;
		case "interactive_timeout":
		case "wait_timeout":
			return 28800L;
		case "query_cache_type":
			return "OFF";
		case "character_set_client":
		case "character_set_connection":
		case "character_set_results":
		case "character_set_server":
		case "character_set_database":
			return "utf8mb4";
		case "collation_connection":
		case "collation_server":
		case "collation_database":
			return "utf8mb4_general_ci";
		case "time_zone":
		case "system_time_zone":
			return "SYSTEM";
		case "tx_isolation":
		case "transaction_isolation":
			return "REPEATABLE-READ";
		case "init_connect":
		case "license":
		case "sql_mode":
			return "";
		default:
			// The error quotes the name as given, before lowercasing or prefix removal.
			throw new IllegalArgumentException(ErrorMessages.format("Unknown system variable '{0}'.", name));
		}
	}
}
