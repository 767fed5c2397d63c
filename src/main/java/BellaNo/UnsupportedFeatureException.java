package BellaNo;

/** A request the server understands but does not support. */
public class UnsupportedFeatureException extends Exception {
	public UnsupportedFeatureException(String message) {
		super(message);
	}
}
