package BellaNo;

/** A result set handed out on behalf of its owner; closing it closes an owning cursor too. */
final class ResultSetWrapper implements DbResultSet {
	private final Object owner;
	private final DbResultSet result;

	private Integer affectedRows;

	ResultSetWrapper(Object owner, DbResultSet result) {
		this.owner = owner;
		this.result = result;
	}

	/** The result of INSERT, UPDATE or DELETE, whose row (num_affected_rows) gives the update count. */
	ResultSetWrapper(AbstractResultSet result) {
		this(null, result);
	}

	@Override
	public ColumnDescriptor[] getColumns() throws Exception {
		return result.getColumns();
	}

	@Override
	public boolean next() throws Exception {
		return result.next();
	}

	@Override
	public Object getValue(int index, int type) throws Exception {
		return result.getValue(index, type);
	}

	@Override
	public int getUpdateCount() {
		if (!(result instanceof AbstractResultSet) || result.getUpdateCount() >= 0)
			return result.getUpdateCount();
		if (affectedRows == null) {
			affectedRows = 0;
			try {
				int column = ((AbstractResultSet) result).findColumn("num_affected_rows");
				if (column >= 0 && result.next()) {
					Object value = result.getValue(column, java.sql.Types.BIGINT);
					affectedRows = value == null ? 0 : ((Number) value).intValue();
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return affectedRows;
	}

	@Override
	public void close() throws Exception {
		try {
			result.close();
		} finally {
			if (owner instanceof DbCursor)
				((DbCursor) owner).close();
		}
	}
}
