package BellaNo;

/**
 * options and command stay null until their setters are called; subclasses must cope with that.
 */
abstract class CursorFactory {
	protected Connection connection;
	protected ExecuteOptions options;
	protected SqlCommand command;
	
	public CursorFactory(Connection connection) {
		this.connection = connection;
	}

	public abstract DbResultSet createCursor(int type) throws Exception;

	public void setOptions(ExecuteOptions options) {
		this.options = options;
	}
	
	public void setCommand(SqlCommand command) {
		this.command = command;
	}
}
