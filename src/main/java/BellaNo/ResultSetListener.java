/*
 * EventListener with callbacks for row and column counts with flags, and for per-table details.
 */
package BellaNo;

public interface ResultSetListener extends EventListener {
    void onCounts(int rowCount, int columnCount, boolean[] flags);

    void onTableInfo(String catalog, String schema, String table, int type, String name, long size, int position, String remarks, String owner, boolean flag);
}
