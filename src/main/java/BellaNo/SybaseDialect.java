/*
 * Connection dialect that reports the product name "Sybase", recognizes Sybase driver strings, and
 * counts certain integer type names as unsigned.
 */
package BellaNo;

public class SybaseDialect extends ConnectionBase {

	public SybaseDialect(ConnectionSettings settings) {
		super(settings);
	}

	@Override
	public String getProductName() {
		return "Sybase";
	}

	/**
	 * An empty driver gives false before any comparison, and otherwise either of the two known
	 * driver names gives true.
	 */
	public static boolean isSybaseDriver(String pDriver) {
		return (!StringUtil.isEmpty(pDriver)) && ( StringUtil.textEquals(pDriver,"sybase") || StringUtil.textEquals(pDriver,"cdata.jdbc.sybase.SybaseDriver") );
	}

	@Override
	protected boolean isUnsignedType(String pTypeName) {
		if ( StringUtil.textMatches(pTypeName, "UNSIGNED BIGINT") ) {
			return true;
		}
		if ( StringUtil.textMatches(pTypeName, "UNSIGNED INT") ) {
			return true;
		}
		if ( StringUtil.textMatches(pTypeName, "UNSIGNED INTEGER") ) {
			return true;
		}
		// TINYINT is unsigned in Sybase
		if ( StringUtil.textMatches(pTypeName, "TINYINT") ) {
			return true;
		}
		return false;
	}

}
