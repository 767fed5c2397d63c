/*
 * Checks how the project's Server turns a Databricks-protocol endpoint's metadata into MySQL SHOW
 * and information_schema results. The endpoint gets a table with a two-column key and a view, and
 * the served database is narrowed to the schema default. A MariaDB client's result rows are
 * flattened into pipe-joined strings by rows and compared whole.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/** SHOW and information_schema listings of a served Databricks database, from its metadata getters. */
class DatabricksServerListTest {
    /**
     * Joins each row's columns with | using 1-based JDBC indexes; a SQL NULL read by getString is
     * appended by StringBuilder as the text null.
     */
    static List<String> rows(Statement st, String sql) throws Exception {
        List<String> out = new ArrayList<>();
        try (ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.append(i > 1 ? "|" : "").append(rs.getString(i));
                out.add(row.toString());
            }
        }
        return out;
    }

    @Test
    void showAndInformationSchemaListTheEndpointsTablesAndColumns() throws Exception {
        DatabricksServer endpoint = new DatabricksServer(0, "dapi-test", false);
        try (Connection c = endpoint.openDatabase(); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE `default`.orders (id INT, line SMALLINT, item VARCHAR(20), PRIMARY KEY (id, line))");
            st.execute("CREATE VIEW `default`.big_orders AS SELECT id, item FROM `default`.orders WHERE id > 100");
        }
        Path cert = Files.createTempFile("standin", ".pem");
        Properties settings = DatabricksServerJoinTest.settings(endpoint, cert);
        // the served database is the endpoint's schema default (without it, every schema's tables are listed)
        settings.setProperty("database.shop.Database", "default");
        Server server = new Server(settings);
        int port = server.start();
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + port + "/shop?user=admin&password=admin");
             Statement st = c.createStatement()) {
            // Besides the served shop, the Server reports INFORMATION_SCHEMA and mysql.
            assertEquals(List.of("INFORMATION_SCHEMA", "mysql", "shop"), rows(st, "SHOW DATABASES"));
            // The table types map to MySQL's: TABLE becomes BASE TABLE, and VIEW stays VIEW.
            assertEquals(List.of("big_orders|VIEW", "orders|BASE TABLE"), rows(st, "SHOW FULL TABLES"));
            // Column types carry the precision as the display width, as in int(10) and
            // smallint(5), and both key columns are reported as PRI and not nullable.
            assertEquals(List.of("id|int(10)|NO|PRI|NULL|", "line|smallint(5)|NO|PRI|NULL|", "item|varchar(20)|YES|NO|NULL|"),
                    rows(st, "SHOW COLUMNS FROM orders"));
            // information_schema.COLUMNS gives the same PRI marks, with an empty COLUMN_KEY for
            // the non-key column item.
            assertEquals(List.of("orders|id|PRI", "orders|line|PRI", "orders|item|"),
                    rows(st, "SELECT TABLE_NAME, COLUMN_NAME, COLUMN_KEY FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = 'shop' AND TABLE_NAME = 'orders'"));
        } finally {
            server.close();
            endpoint.stop();
            Files.delete(cert);
        }
    }
}
