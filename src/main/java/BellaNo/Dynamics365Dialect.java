/*
 * Dialect with a fixed driver name that recognises URLs naming this connector and switches its
 * options on during initialization.
 */
package BellaNo;

/**
 * Dialect for the Dynamics365 connector.
 */
public class Dynamics365Dialect extends BaseDialect {
	public Dynamics365Dialect(ConnectionInfo info) {
		super(info);
	}
	
	@Override
	public String getDriverName() {
		return "Dynamics365";
	}	

	@Override
	protected void initialize(boolean init) throws Exception {
		// The base initialization runs first, so the options assigned by initSettings replace
		// whatever the field held after it.
		super.initialize(init);
		initSettings();
	}

	public static boolean acceptsUrl(String url) {
		// Null or empty URLs are rejected before either name is tried, and a match on either name
		// is enough.
		return !Strings.isNullOrEmpty(url) && (Strings.textMatches(url, "Dynamics365") || Strings.textMatches(url, "cdata.jdbc.dynamics365.Dynamics365Driver"));
	}

	private void initSettings() {
		options = createOptions();
		options.enabled = true;
	}
}
