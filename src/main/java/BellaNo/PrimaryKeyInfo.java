package BellaNo;

/** One column of a table's primary key; keySequence counts from 1. */
public class PrimaryKeyInfo {
    private final short keySequence;
    private final String keyName;
    private final String catalog;
    private final String schema;
    private final String table;
    private final String columnName;
    /** Source-specific extra data; may be null. */
    public final Object extra;

    public PrimaryKeyInfo(short keySequence, String keyName, String catalog, String schema, String table,
            String columnName, Object extra) {
        this.keySequence = keySequence;
        this.keyName = keyName;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.columnName = columnName;
        this.extra = extra;
    }

    public short getKeySequence() {
        return keySequence;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public String getColumnName() {
        return columnName;
    }
}
