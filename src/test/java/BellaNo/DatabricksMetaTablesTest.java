/*
 * Checks catalog, schema and table listings from DatabricksDataContext against a new
 * Databricks-protocol test server in each case. The main test loops over both protocols and
 * creates two schemas holding tables and a view. It then compares sorted catalog.schema.name:type
 * strings for different type lists and LIKE-style patterns; the default-data-model part runs on
 * the Spark protocol only. The second test makes a listing over all catalogs fail part-way and
 * then checks that the session's current catalog is still main.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Catalogs, schemas and tables listed from the stand-in, views marked and filters honoured. */
class DatabricksMetaTablesTest {
    /**
     * Sorting makes the comparison independent of the order the server returns rows in; each entry
     * reads like main.default.orders:TABLE.
     */
    static List<String> names(TableDetails[] tables) {
        List<String> out = new ArrayList<>();
        for (TableDetails t : tables) out.add(t.getCatalog() + "." + t.getSchema() + "." + t.getName() + ":" + t.getType());
        out.sort(null);
        return out;
    }

    /** On the Spark protocol (direct results) and the Hive one (separate status, metadata and fetch calls). */
    @Test
    void catalogsSchemasTablesAndViews() throws Exception {
        // Each pass builds its own server, so the CREATE statements below run once per server.
        for (boolean hive : new boolean[] {false, true}) {
            DatabricksServer server = new DatabricksServer(0, "dapi-test", hive);
            try (Connection c = server.openDatabase(); Statement st = c.createStatement()) {
                st.execute("CREATE SCHEMA sales");
                st.execute("CREATE TABLE `default`.orders (id INT PRIMARY KEY, item VARCHAR(20))");
                st.execute("CREATE TABLE `default`.order_lines (id INT, qty INT)");
                st.execute("CREATE VIEW `default`.open_orders AS SELECT id FROM `default`.orders");
                st.execute("CREATE TABLE sales.refunds (id INT)");
            }
            // Both flags apply to every listing in this block; the default-model case further down
            // opens its own session without them.
            DatabricksDataContext ctx = DatabricksSessionTest.open(server, "UseLegacyDataModel", "TRUE", "QueryAllMetadata", "TRUE");
            try {
                List<String> catalogs = new ArrayList<>();
                for (CatalogInfo c : ctx.getCatalogs()) catalogs.add(c.getName());
                // Two catalogs are reported, although only main was given objects here.
                assertEquals(List.of("main", "samples"), catalogs);
                List<String> schemas = new ArrayList<>();
                for (SchemaInfo s : ctx.getSchemas("main")) schemas.add(s.getCatalog() + "." + s.getName());
                assertEquals(List.of("main.default", "main.sales"), schemas);

                assertEquals(List.of("main.default.open_orders:VIEW", "main.default.order_lines:TABLE", "main.default.orders:TABLE"),
                        names(ctx.getTables("main", "default", null, null)));
                assertEquals(List.of("main.default.order_lines:TABLE", "main.default.orders:TABLE"),
                        names(ctx.getTables("main", "default", null, new String[] {"TABLE"})));
                assertEquals(List.of("main.default.open_orders:VIEW"), names(ctx.getTables("main", "default", null, new String[] {"VIEW"})));
                // Worked case: %l% matches both default and sales, and %s keeps names ending in s.
                // The TABLE filter then drops open_orders, which matches the name pattern but is a
                // view, leaving three tables across two schemas.
                assertEquals(List.of("main.default.order_lines:TABLE", "main.default.orders:TABLE", "main.sales.refunds:TABLE"),
                        names(ctx.getTables("main", "%l%", "%s", new String[] {"TABLE"})));
                assertEquals(List.of("main.default.open_orders:VIEW", "main.default.order_lines:TABLE", "main.default.orders:TABLE"),
                        names(ctx.getTables("main", "def%", "o%", null)));
                // A name without wildcards matches only itself, so order_lines is left out.
                assertEquals(List.of("main.default.orders:TABLE"), names(ctx.getTables("main", "default", "orders", null)));
            } finally {
                ctx.disconnect();
            }
            // The Hive pass ends here; the default-model checks below run against the Spark server
            // only, which their finally block then stops.
            if (hive) {
                server.stop();
                continue;
            }
            // The default model lists everything under its one fixed catalog.
            ctx = DatabricksSessionTest.open(server, "Database", "sales");
            try {
                CatalogInfo[] fixed = ctx.getCatalogs();
                assertEquals(1, fixed.length);
                // The fixed catalog's name is read from getCatalogs rather than written into the
                // expected string.
                String catalog = fixed[0].getName();
                // All-null arguments list every table the session sees, which here is just
                // refunds.
                assertEquals(List.of(catalog + ".sales.refunds:TABLE"), names(ctx.getTables(null, null, null, null)));
            } finally {
                ctx.disconnect();
                server.stop();
            }
        }
    }

    @Test
    void aCatalogThatFailsToListLeavesTheSessionInItsCatalog() throws Exception {
        DatabricksServer server = new DatabricksServer(0, "dapi-test", false);
        try (Connection c = server.openDatabase(); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE `default`.orders (id INT)");
        }
        DatabricksDataContext ctx = DatabricksSessionTest.open(server, "UseLegacyDataModel", "TRUE", "QueryAllMetadata", "TRUE");
        try {
            // main is listed, then the session switches to samples, whose schemas fail to list
            assertThrows(ColumnException.class, () -> ctx.getTables(null, null, null, null));
            // DESCRIBE FORMATTED on an unqualified name resolves it in the session's current
            // catalog, so its Catalog row shows which catalog the session was left in.
            DbResultSet rs = ctx.executeQuery(ctx.handle, ctx.config, "DESCRIBE FORMATTED orders");
            String catalog = null;
            while (rs.next()) if ("Catalog".equals(rs.getValue(0, java.sql.Types.VARCHAR))) catalog = (String) rs.getValue(1, java.sql.Types.VARCHAR);
            // main shows that the catalog the session switched to during the failed listing was
            // switched back.
            assertEquals("main", catalog);
        } finally {
            ctx.disconnect();
            server.stop();
        }
    }
}
