package BellaNo;

/**
 * Receives the MX records of a DNS lookup, one call per record.
 */
public interface MxRecordListener extends ErrorListener {
    void onMxRecord(int messageId, String domain, String exchange, int preference, int ttl, int responseCode, String status, boolean noLock);
}
