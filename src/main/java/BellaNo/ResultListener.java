/*
 * Callbacks that report results: a status with its localized text, column lists, warnings,
 * per-record digests, counts, messages and row flags.
 */
package BellaNo;

public interface ResultListener
{
	void onStatus(int status, String l10n);

	void onColumns(String database, String table, String[] columns);

	void onWarning(String message, String source);

	void onRecord(String database, String table, String md5);

	void onCount(String database, int count);

	void onMessage(String message);

	void onRow(long timestamp, int status, int progress, boolean[] rows);
}
