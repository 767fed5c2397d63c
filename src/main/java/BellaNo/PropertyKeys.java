package BellaNo;

/** Names of settings read by the server. */
final class PropertyKeys {
	static final String TYPESET = "TypeSet";
	static final String DEFAULT_TYPESET = "DefaultTypeSet";
}
