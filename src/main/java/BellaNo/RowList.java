/*
 * Rows are held as object arrays and read forward through next. Each column's type is derived from
 * the first non-null value found in that column.
 */
package BellaNo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/** Rows held in memory; a column is BIGINT when its values are integers and VARCHAR otherwise. */
final class RowList implements DbResultSet {
	final String[] names;
	final List<Object[]> rows = new ArrayList<Object[]>();
	private final String table;
	private int index = -1;

	RowList(String table, String... names) {
		this.table = table;
		this.names = names;
	}

	void add(Object... row) {
		rows.add(row);
	}

	/**
	 * Names are compared case-insensitively, and the first match wins.
	 */
	int find(String name) {
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(name))
				return i;
		return -1;
	}

	@Override
	public ColumnDescriptor[] getColumns() {
		ColumnDescriptor[] columns = new ColumnDescriptor[names.length];
		for (int i = 0; i < names.length; i++) {
			boolean integer = false;
			for (Object[] row : rows)
				if (row[i] != null) {
					// Only the first non-null value decides, so values 5 then "x" give BIGINT. A
					// column that is entirely null is VARCHAR.
					integer = row[i] instanceof Integer || row[i] instanceof Long;
					break;
				}
			// Positions are 1-based, and the width is 21 for BIGINT and 255 for VARCHAR.
			columns[i] = new ColumnDescriptor(i + 1, "def", null, table, names[i], integer ? Types.BIGINT : Types.VARCHAR,
					integer ? 21 : 255, 0, 0, 10, false, true, false, true, true, false, false, null, null, null);
		}
		return columns;
	}

	@Override
	public boolean next() {
		return ++index < rows.size();
	}

	@Override
	public Object getValue(int column, int type) {
		return rows.get(index)[column];
	}

	/** 0: no rows changed. */
	@Override
	public int getUpdateCount() {
		return 0;
	}

	@Override
	public void close() {
	}
}
