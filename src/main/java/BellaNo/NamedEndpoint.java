package BellaNo;

/**
 * A service endpoint under a name (for example a region).
 */
public class NamedEndpoint {
	protected final String name;
	protected final EndpointEntry entry;

	public NamedEndpoint(String name, EndpointEntry entry) {
		this.name = name;
		this.entry = entry;
	}
}
