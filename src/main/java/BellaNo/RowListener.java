package BellaNo;

/**
 * Callback interface for status and row notifications.
 */
public interface RowListener
{
    /**
     * Reports the column count, separately from any record callback.
     */
    public void onStatus(int columnCount);

    /**
     * Called for each record with its column count, types string and bytes.
     */
    public void onRecord(int columnCount, String types, byte[] bytes);
}
