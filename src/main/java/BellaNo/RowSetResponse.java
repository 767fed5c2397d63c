package BellaNo;

/** The rows of a query with their column definitions. */
final class RowSetResponse {
	final String query;
	final ColumnInfo[] columns;
	final DbResultSet rows;
	private boolean streaming;

	RowSetResponse(String query, ColumnInfo[] columns, DbResultSet rows) {
		this.query = query;
		this.columns = columns;
		this.rows = rows;
	}

	/** Rows are sent as they are read, not gathered first. */
	void setStreaming(boolean streaming) {
		this.streaming = streaming;
	}

	boolean isStreaming() {
		return streaming;
	}
}
