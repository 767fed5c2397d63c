package BellaNo;

/**
 * handler and listener stay null until their setters are called; subclasses must cope with that.
 */
abstract class CursorFactory {
	protected Connection connection;
	protected ExecuteOptions handler;
	protected SqlCommand listener;
	
	public CursorFactory(Connection connection) {
		this.connection = connection;
	}

	public abstract DbResultSet createCursor(int type) throws Exception;

	public void setHandler(ExecuteOptions handler) {
		this.handler = handler;
	}
	
	public void setListener(SqlCommand listener) {
		this.listener = listener;
	}
}
