package BellaNo;

/** A statement parameter: its name and value. */
class NamedValue {
	private final String name;
	private final Object value;

	NamedValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
