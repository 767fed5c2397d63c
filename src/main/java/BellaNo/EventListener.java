/*
 * Callback contract, extending EventSource, through which status, messages, key/value info,
 * errors, progress counts, state changes and data blocks are reported.
 */
package BellaNo;

interface EventListener extends EventSource
{
	void onStatus(int type);

	void onMessage(int type, String message);

	void onInfo(String key, String value);

	void onError(int code, String state, String message);

	void onProgress(int type, long input, long output, int rate);

	void onState(int state);

	void onData(int type, long size, int count, byte[] data);

}
