package BellaNo;

/**
 * A primary key column listed as an index row: the key name is the index name, type follows
 * java.sql.DatabaseMetaData (3 = tableIndexOther) and sortOrder is "A" or "D".
 */
public class PrimaryKeyRow {
    public final String catalog;
    public final String schema;
    public final String table;
    public final String keyName;
    public final String columnName;
    public final boolean unique;
    public final boolean primaryKey;
    public final int type;
    public final String sortOrder;
    public final short keySequence;
    public final Object extra;

    public PrimaryKeyRow(String catalog, String schema, String table, String keyName, String columnName,
            boolean unique, boolean primaryKey, int type, String sortOrder, short keySequence, Object extra) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.keyName = keyName;
        this.columnName = columnName;
        this.unique = unique;
        this.primaryKey = primaryKey;
        this.type = type;
        this.sortOrder = sortOrder;
        this.keySequence = keySequence;
        this.extra = extra;
    }
}
