/*
 * Runs SQL from a MariaDB JDBC client through the project's Server, which serves a
 * Databricks-protocol test endpoint as the database shop. The test starts the endpoint and writes
 * its certificate to a temporary file. It then starts Server with the properties from settings and
 * checks DDL, update counts, a query and a server error end to end. DatabricksServerListTest also
 * calls settings and adds to the returned properties before starting its own Server.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/** A served database of kind databricks, reached by a MySQL client through the server. */
class DatabricksServerJoinTest {
    @Test
    void mysqlClientReachesTheEndpoint() throws Exception {
        DatabricksServer endpoint = new DatabricksServer(0, "dapi-test", false);
        // The file must exist before settings writes the PEM into it, and it is deleted in
        // finally.
        Path cert = Files.createTempFile("standin", ".pem");
        Server server = new Server(settings(endpoint, cert));
        // start returns the port to connect to, since settings passes port 0.
        int port = server.start();
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + port + "/shop?user=admin&password=admin");
             Statement st = c.createStatement()) {
            st.execute("CREATE TABLE fruit (id INT, name STRING)");
            // Update counts travel back to the client: two inserted rows, then one updated row.
            assertEquals(2, st.executeUpdate("INSERT INTO fruit (id, name) VALUES (1, 'apple'), (2, 'pear')"));
            assertEquals(1, st.executeUpdate("UPDATE fruit SET name = 'plum' WHERE id = 2"));
            try (ResultSet rs = st.executeQuery("SELECT id, name FROM fruit ORDER BY id")) {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
                assertEquals("apple", rs.getString(2));
                assertTrue(rs.next());
                assertEquals("plum", rs.getString(2));
                assertFalse(rs.next());
            }
            // An error from the endpoint reaches the MySQL side as an SQLException that still
            // names the table.
            SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM missing"));
            assertTrue(e.getMessage().contains("missing"), e.getMessage());
        } finally {
            // Shuts down in reverse order of start: first the serving Server, then the endpoint it
            // connects to, then the certificate file.
            server.close();
            endpoint.stop();
            Files.delete(cert);
        }
    }

    /** Settings of a server serving the endpoint as database "shop" (user admin), trusting the certificate written to cert. */
    static Properties settings(DatabricksServer endpoint, Path cert) throws Exception {
        // Writes the endpoint's PEM into cert as a side effect; SSLServerCert below then points at
        // that file's path.
        Files.writeString(cert, endpoint.getCertificatePem());
        Properties p = new Properties();
        p.setProperty("port", "0");
        p.setProperty("user", "admin");
        p.setProperty("password", "admin");
        // databases lists the served names, and each one's connection settings use the
        // database.<name>. prefix.
        p.setProperty("databases", "shop");
        p.setProperty("database.shop.provider", "databricks");
        // Host and port without a scheme, unlike the https URL that DatabricksSessionTest passes
        // directly.
        p.setProperty("database.shop.Server", "127.0.0.1:" + endpoint.getPort());
        p.setProperty("database.shop.HTTPPath", DatabricksServer.HTTP_PATH);
        p.setProperty("database.shop.token", "dapi-test");
        p.setProperty("database.shop.SSLServerCert", cert.toString());
        return p;
    }
}
