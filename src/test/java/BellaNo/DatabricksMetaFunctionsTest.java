package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

/** Functions listed with direct results, on the Spark and on the older Hive protocol. */
class DatabricksMetaFunctionsTest {
    @Test
    void functionsComeWithDirectResults() throws Exception {
        for (boolean hive : new boolean[] {false, true}) {
            DatabricksServer server = new DatabricksServer(0, "dapi-test", hive);
            try (Connection c = server.openDatabase(); Statement st = c.createStatement()) {
                st.execute("CREATE ALIAS `default`.square_root FOR 'java.lang.Math.sqrt'");
                st.execute("CREATE ALIAS `default`.cube_root FOR 'java.lang.Math.cbrt'");
            }
            DatabricksDataContext ctx = DatabricksSessionTest.open(server);
            try {
                ConnectionSettings[] all = ctx.getFunctions(null, null, null);
                assertEquals(2, all.length);
                ConnectionSettings[] one = ctx.getFunctions("main", "default", "square%");
                assertEquals(1, one.length);
                // a function is held as catalog, schema, name, specific name, type (host, user, catalog, schema, table slots)
                assertEquals("square_root", one[0].getCatalogName());
                assertEquals("default", one[0].getUserName());
            } finally {
                ctx.disconnect();
                server.stop();
            }
        }
    }
}
