/*
 * Pairs a numeric error code with an SQLSTATE string and a message. The shared constants have
 * empty messages; withMessage returns a new instance with the given text and leaves the constant
 * untouched.
 */
package BellaNo;

public class SqlError {
	public static SqlError GENERAL_ERROR = new SqlError(1003, "HY000", "");
	public static SqlError MEMORY_ALLOCATION_ERROR = new SqlError(1037, "HY001", "");
	public static SqlError COMMUNICATION_LINK_FAILURE = new SqlError(1043, "08S01", "");
	/**
	 * SYNTAX_ERROR, COMMAND_NOT_ALLOWED, INVALID_PARAMETER and COMMAND_NOT_PERMITTED all use state
	 * 42000, and two constants use 08S01, so only the error code tells them apart.
	 */
	public static SqlError SYNTAX_ERROR = new SqlError(1064, "42000", "");
	public static SqlError COMMAND_NOT_ALLOWED = new SqlError(1148, "42000", "");
	public static SqlError UNKNOWN_COMMAND = new SqlError(1047, "08S01", "");
	public static SqlError NOT_SUPPORTED = new SqlError(1314, "0A000", "");
	public static SqlError ACCESS_DENIED = new SqlError(1045, "28000", "");
	public static SqlError INVALID_PARAMETER = new SqlError(2001, "42000", "");
	public static SqlError COMMAND_NOT_PERMITTED = new SqlError(1149, "42000", "");
	private int errorCode;
	private String sqlState;
	private String message;
	public SqlError(int code, String sqlState, String message) {
		this.errorCode = code;
		this.sqlState = sqlState;
		this.message = message;
	}
	public int getErrorCode() {
		return this.errorCode;
	}
	public String getSqlState() {
		return this.sqlState;
	}
	public String getMessage() {
		return this.message;
	}

	/**
	 * Keeps this error's code and state and swaps only the message.
	 */
	public SqlError withMessage(String message) {
		return new SqlError(this.errorCode, this.sqlState, message);
	}
}
