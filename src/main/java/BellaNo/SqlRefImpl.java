package BellaNo;

import java.sql.Ref;
import java.sql.SQLException;
import java.util.Map;

/**
 * Holder of ref data type.
 */
class SqlRefImpl implements Ref {

	/**
	 * Constructor.
	 * 
	 * @param baseTypeName The base type name.
	 * @param value The value.
	 */
	public SqlRefImpl(String baseTypeName, Object value) {
		this.value= value;
		this.baseTypeName= baseTypeName;
	}
	
	/* Javadoc copied from interface. */
	@Override
	public String getBaseTypeName() throws SQLException {
		return baseTypeName;
	}

	/* Javadoc copied from interface. */
	@Override
	public Object getObject(Map<String, Class<?>> map) throws SQLException {
		// Type maps are not supported; only getObject() without arguments returns the value.
		throw SqlExceptions.create(Messages.get("getObject(String colName, Map<String>, Class<?> map) is not supported."));
	}

	/* Javadoc copied from interface. */
	@Override
	public Object getObject() throws SQLException {
		return value;
	}

	/* Javadoc copied from interface. */
	@Override
	public void setObject(Object value) throws SQLException {
		// The value is fixed by the constructor; setObject always throws.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	private Object value;
	private String baseTypeName;
}
// end class SqlRefImpl
