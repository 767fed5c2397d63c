/*
 * Callback interface receiving schema, message, error, fetched-payload and name events;
 * implementations decide what each does.
 */
package BellaNo;

public interface MetadataSink {
    void onSchema(String catalog, String schema, String table, String[] columns, boolean nullable);

    void onMessage(String tag);

    void onError(int code, String message, String sqlState);

    void onFetch(byte[] payload, String uri, String source, String charset, String encoding, String command, boolean[] flags);

    void onNames(String[] names);
}
