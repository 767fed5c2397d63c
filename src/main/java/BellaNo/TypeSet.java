package BellaNo;

/** Field types a setting can name as the type of columns whose type is unknown. */
enum TypeSet {
	TINY(1), SHORT(2), LONG(3), FLOAT(4), DOUBLE(5), LONGLONG(8), DATE(10), TIME(11), DATETIME(12), DECIMAL(246), BLOB(252), VAR_STRING(253), STRING(254);

	private final int code;

	TypeSet(int code) {
		this.code = code;
	}

	int getCode() {
		return code;
	}

	/** The set of that name in any letter case, or null. */
	static TypeSet fromName(String name) {
		for (TypeSet t : values())
			if (t.name().equalsIgnoreCase(name))
				return t;
		return null;
	}
}
