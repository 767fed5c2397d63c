package BellaNo;

/** Builds a mysql.user row; subclasses put their column defaults before calling defaults. */
abstract class UserPrivilegeBase {
	private final PrivilegeRecord record = new PrivilegeRecord();

	void put(String column, Object value) {
		record.put(column, value);
	}

	PrivilegeRecord defaults() throws Exception {
		return record;
	}
}
