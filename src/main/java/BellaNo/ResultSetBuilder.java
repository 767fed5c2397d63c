/*
 * Gathers column definitions and row vectors and turns them into a forward-only DbResultSet.
 * Separately, the static build maps any result set's column descriptors to ColumnInfo entries. The
 * constructor keeps neither argument, and a built result is empty until withRows is called.
 */
package BellaNo;

/** Column definitions of a result set. */
final class ResultSetBuilder {
	private ColumnDescriptor[] columns = new ColumnDescriptor[0];
	private java.util.Vector<java.util.Vector> rows = new java.util.Vector<>();

	/** A builder of an in-memory result for the query context; source is what the rows came from. */
	ResultSetBuilder(QueryContext context, Object source) {
	}

	ResultSetBuilder withRows(ColumnDescriptor[] columns, java.util.Vector<java.util.Vector> rows) {
		this.columns = columns;
		this.rows = rows;
		return this;
	}

	ResultSetBuilder withoutRows() {
		return withRows(new ColumnDescriptor[0], new java.util.Vector<>());
	}

	/** The rows as a result; each row holds one value per column. */
	DbResultSet build() {
		// The current references are captured, so a later withRows does not change a result
		// already built.
		final ColumnDescriptor[] cols = columns;
		final java.util.Vector<java.util.Vector> data = rows;
		return new DbResultSet() {
			// Starts before the first row, so getValue is valid only after next has returned true.
			private int row = -1;

			@Override
			public ColumnDescriptor[] getColumns() {
				return cols;
			}

			@Override
			public boolean next() {
				return ++row < data.size();
			}

			@Override
			public Object getValue(int index, int type) {
				return data.get(row).get(index);
			}

			@Override
			public int getUpdateCount() {
				// No columns marks a statement result with 0 updates, while -1 marks a row result.
				return cols.length == 0 ? 0 : -1;
			}

			@Override
			public void close() {
			}
		};
	}

	static ColumnInfo[] build(DbResultSet rs, Settings settings) throws Exception {
		ColumnDescriptor[] columns = rs.getColumns();
		ColumnInfo[] result = new ColumnInfo[columns.length];
		for (int i = 0; i < columns.length; i++) {
			ColumnDescriptor c = columns[i];
			ColumnInfo info = new ColumnInfo();
			info.position = i;
			info.name = c.getName();
			info.label = c.getName();
			info.nullable = c.isNullable();
			info.type = MySqlTypes.toFieldType(c.getDataType());
			// A non-positive size falls back to precision, floored at 0: size 0 and precision 10
			// give 10.
			info.length = c.getColumnSize() > 0 ? c.getColumnSize() : Math.max(c.getPrecision(), 0);
			info.decimals = Math.max(c.getScale(), 0);
			info.charset = MySqlTypes.isBinary(c.getDataType()) ? MySqlTypes.BINARY_CHARSET : 45;
			// Bits are 1 for not nullable, 2 for key and 128 for binary, so a non-null binary key
			// column gets 131.
			info.flags = (c.isNullable() ? 0 : 1) | (c.isKey() ? 2 : 0) | (info.charset == MySqlTypes.BINARY_CHARSET ? 128 : 0);
			info.table = c.getTableName() == null ? "" : c.getTableName();
			result[i] = info;
		}
		return result;
	}
}
