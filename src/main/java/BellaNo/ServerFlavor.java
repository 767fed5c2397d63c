package BellaNo;

/**
 * What the server behind a connection can do. kind 0 is an all-purpose cluster, kind 1 a SQL
 * Warehouse (always on the newest runtime). For a cluster the answers follow the Spark version it
 * reports (CLI_DBMS_VER); before that version is known it counts as the newest.
 */
public class ServerFlavor {
    /** 0: cluster, 1: SQL Warehouse. */
    public final int kind;
    /** major * 100 + minor of the reported version; -1 while unknown. */
    private int version = -1;
    private String initialCatalog;

    public ServerFlavor(int kind) {
        this.kind = kind;
    }

    /** Takes the leading "major.minor" of text such as "3.4.1" or "3.5.0-SNAPSHOT". */
    public void setVersion(String text) {
        version = -1;
        if (text == null) {
            return;
        }
        String[] parts = text.trim().split("[^0-9]+", 3);
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = parts.length > 1 && !parts[1].isEmpty() ? Integer.parseInt(parts[1]) : 0;
            version = major * 100 + minor;
        } catch (NumberFormatException e) {
            // not a version number: treated as unknown
        }
    }

    public void setInitialNamespace(String catalog, String schema) {
        this.initialCatalog = catalog;
    }

    /**
     * Catalog names are compared in lower case. Spark's own name for the session catalog,
     * spark_catalog, and an empty name stand for the session's initial catalog.
     */
    public String normalizeCatalogName(String name) {
        if (name == null || name.trim().isEmpty() || name.trim().equalsIgnoreCase("spark_catalog")) {
            return initialCatalog == null ? "hive_metastore" : initialCatalog;
        }
        return name.trim().toLowerCase();
    }

    private boolean atLeast(int major, int minor) {
        return kind == 1 || version < 0 || version >= major * 100 + minor;
    }

    /** The samples catalog comes with Unity Catalog (runtime on Spark 3.3 and later). */
    public boolean hasSamplesCatalog() {
        return atLeast(3, 3);
    }

    /** GetColumns answers with the JDBC column layout; older servers are described table by table. */
    public boolean supportsColumnMetadata() {
        return atLeast(3, 0);
    }

    /** GetColumns applies the schema and table patterns itself. */
    public boolean filtersColumnsOnServer() {
        return atLeast(3, 2);
    }

    /** Key constraints and GetPrimaryKeys come with Unity Catalog (Spark 3.3). */
    public boolean supportsPrimaryKeys() {
        return atLeast(3, 3);
    }

    public boolean supportsArrowNativeTypes() {
        return atLeast(3, 1);
    }

    public boolean supportsCloudFetch() {
        return atLeast(3, 1);
    }

    /** read_files() is there from Spark 3.4 runtimes on. */
    public boolean supportsReadFiles() {
        return atLeast(3, 4);
    }

    /**
     * A warehouse reports its own default catalog as the initial namespace even when the session
     * asked for another, so the requested one is kept.
     */
    public boolean prefersRequestedCatalog() {
        return kind == 1;
    }
}
