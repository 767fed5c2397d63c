package BellaNo;

/**
 * Represents a service endpoint.
 */
class ServiceEndpoint extends NamedEndpoint {
	/**
	 * Adds nothing to NamedEndpoint; both arguments pass straight through.
	 */
	public ServiceEndpoint(String regionName, EndpointEntry endpointEntry) {
		super(regionName, endpointEntry);
	}
}
