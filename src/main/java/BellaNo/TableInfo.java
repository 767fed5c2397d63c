package BellaNo;

/**
 * A table named in a statement (with its alias).
 */
public class TableInfo extends TableName {
    public TableInfo() {
    }

    public TableInfo(String catalog, String schema, String name) {
        super(catalog, schema, name);
    }

    public static TableInfo of(String catalog, String schema, String name) {
        return new TableInfo(catalog, schema, name);
    }
}
