package BellaNo;

import java.util.Vector;

/** Keeps the rows whose named value matches a LIKE pattern. */
final class RowFilter {
	/** Adds to out the rows whose column value matches pattern; a null pattern keeps every row. */
	static void filter(ConnectionProperties[] rows, String column, String pattern, Vector out) {
		for (ConnectionProperties row : rows)
			if (pattern == null || SystemDatabase.like(row.getProperty(column), pattern))
				out.add(row);
	}
}
