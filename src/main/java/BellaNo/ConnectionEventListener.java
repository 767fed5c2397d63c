/*
 * Callbacks that receive a connection's identity, endpoint and client details, plus column counts
 * with per-column request flags.
 */
package BellaNo;

public interface ConnectionEventListener extends EventListener {
	void onConnectionInfo(
		String userId,
		String activityId,
		String username,
		String authenticationMethod,
		int port,
		String host,
		String connectionString,
		String userAgent,
		long longConnId,
		boolean userIdCopied);
	
	
	void onColumnFlags(
		int requestColumns,
		int dumpColumns,
		boolean[] requestFlags);
}
