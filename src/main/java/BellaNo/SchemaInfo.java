package BellaNo;

/** A schema (database) of a catalog as the metadata getters list it. */
public class SchemaInfo {
    private final String catalog;
    private final String name;
    /** Source-specific extra data; may be null. */
    public final Object extra;

    public SchemaInfo(String catalog, String name, Object extra) {
        this.catalog = catalog;
        this.name = name;
        this.extra = extra;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getName() {
        return name;
    }
}
