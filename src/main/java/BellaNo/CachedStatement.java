package BellaNo;

/** A prepared statement: its text, its command, parameter types and long data by parameter. */
final class CachedStatement {
	final String query;
	final SqlCommand descriptor;
	/** Databases the statement names (schemas of its tables). */
	final String[] databases;
	int[] paramTypes;
	/** Long data sent per parameter, null where none was sent. */
	final Object[] boundValues;

	CachedStatement(String query, SqlCommand descriptor, String[] databases, int paramCount) {
		this.query = query;
		this.descriptor = descriptor;
		this.databases = databases;
		this.paramTypes = new int[paramCount];
		this.boundValues = new Object[paramCount];
	}
}
