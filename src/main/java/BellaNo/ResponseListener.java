/*
 * Callback contract delivering either an error code with message, or raw bytes.
 */
package BellaNo;

public interface ResponseListener {
	void onError(int errorCode, String errorMessage);

	void onData(byte[] buffer);
}
