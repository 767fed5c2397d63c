/*
 * Carries one table or view entry as a data source lists it, with read-only values set once in the
 * constructor.
 */
package BellaNo;

/** A table or view as a data source lists it. */
public class TableDetails {
    private final String catalog;
    private final String schema;
    private final String name;
    /**
     * Stored as given; the getter's comment expects TABLE or VIEW, but the constructor checks
     * nothing.
     */
    private final String type;
    private final String owner;
    private final String remarks;
    private final boolean temporary;
    private final Object source;

    /**
     * Takes every value as given, including nulls; nothing is validated.
     */
    public TableDetails(String catalog, String schema, String name, String type, String owner, String remarks, boolean temporary, Object source) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.owner = owner;
        this.remarks = remarks;
        this.temporary = temporary;
        this.source = source;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    /** TABLE or VIEW. */
    public String getType() {
        return type;
    }

    public String getOwner() {
        return owner;
    }

    public String getRemarks() {
        return remarks;
    }

    public boolean isTemporary() {
        return temporary;
    }
}
