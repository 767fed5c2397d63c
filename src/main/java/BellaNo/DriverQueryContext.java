package BellaNo;

import java.util.Hashtable;

/**
 * The query context of a driver-backed data source: its type catalog and the settings result
 * sets read (StripTablePrefix, ReportsGMTTime and other connection properties).
 */
public class DriverQueryContext implements QueryContext {
    private final ConnectionInfo info;
    private final TypeCatalog typeCatalog = new TypeCatalog();

    public DriverQueryContext(ConnectionInfo info) {
        this.info = info;
    }

    public TypeCatalog getTypeCatalog() {
        return typeCatalog;
    }

    /** The known tables of the statement by name; none are known ahead here. */
    public Hashtable<String, ColumnSet> getTablesForStatement(BaseStatement statement) {
        return new Hashtable<>();
    }

    public boolean isStripTablePrefix() {
        return Strings.parseBoolean(info.getProperty("StripTablePrefix"), false);
    }

    public boolean getBoolean(ConnectionOption option, boolean def) {
        return Strings.parseBoolean(info.getProperty(option.name()), def);
    }

    public String getProperty(String name) {
        return info.getProperty(name);
    }
}
