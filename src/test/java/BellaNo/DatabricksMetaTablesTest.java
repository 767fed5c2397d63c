package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Issue 6, job 1: catalogs, schemas and tables listed from the stand-in, views marked and filters honoured. */
class DatabricksMetaTablesTest {
    static DatabricksServer server;
    static DatabricksDataContext ctx;

    @BeforeAll
    static void start() throws Exception {
        server = new DatabricksServer(0, "dapi-test", false);
        try (Connection c = server.openDatabase(); Statement st = c.createStatement()) {
            st.execute("CREATE SCHEMA sales");
            st.execute("CREATE TABLE `default`.orders (id INT PRIMARY KEY, item VARCHAR(20))");
            st.execute("CREATE TABLE `default`.order_lines (id INT, qty INT)");
            st.execute("CREATE VIEW `default`.open_orders AS SELECT id FROM `default`.orders");
            st.execute("CREATE TABLE sales.refunds (id INT)");
        }
        ctx = DatabricksSessionTest.open(server, "UseLegacyDataModel", "TRUE", "QueryAllMetadata", "TRUE");
    }

    @AfterAll
    static void stop() throws Exception {
        ctx.disconnect();
        server.stop();
    }

    static List<String> names(TableDetails[] tables) {
        List<String> out = new ArrayList<>();
        for (TableDetails t : tables) out.add(t.getCatalog() + "." + t.getSchema() + "." + t.getName() + ":" + t.getType());
        out.sort(null);
        return out;
    }

    @Test
    void catalogsSchemasTablesAndViews() throws Exception {
        List<String> catalogs = new ArrayList<>();
        for (CatalogInfo c : ctx.getCatalogs()) catalogs.add(c.getName());
        assertEquals(List.of("main", "samples"), catalogs);
        List<String> schemas = new ArrayList<>();
        for (SchemaInfo s : ctx.getSchemas("main")) schemas.add(s.getCatalog() + "." + s.getName());
        assertEquals(List.of("main.default", "main.sales"), schemas);

        assertEquals(List.of("main.default.open_orders:VIEW", "main.default.order_lines:TABLE", "main.default.orders:TABLE"),
                names(ctx.getTables("main", "default", null, null)));
        assertEquals(List.of("main.default.order_lines:TABLE", "main.default.orders:TABLE"),
                names(ctx.getTables("main", "default", null, new String[] {"TABLE"})));
        assertEquals(List.of("main.default.open_orders:VIEW"), names(ctx.getTables("main", "default", null, new String[] {"VIEW"})));
        assertEquals(List.of("main.default.order_lines:TABLE", "main.default.orders:TABLE", "main.sales.refunds:TABLE"),
                names(ctx.getTables("main", "%l%", "%s", new String[] {"TABLE"})));
        assertEquals(List.of("main.default.open_orders:VIEW", "main.default.order_lines:TABLE", "main.default.orders:TABLE"),
                names(ctx.getTables("main", "def%", "o%", null)));
        assertEquals(List.of("main.default.orders:TABLE"), names(ctx.getTables("main", "default", "orders", null)));
    }
}
