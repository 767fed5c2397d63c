package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The server in front of the Databricks stand-in, reached by MySQL-protocol drivers. */
class MysqlServerDatabricksTest {
    private DatabricksServer endpoint;
    private Path cert;
    private Server server;
    private int port;

    @BeforeEach
    void start() throws Exception {
        endpoint = new DatabricksServer(0, "dapi-test", false);
        cert = Files.createTempFile("standin", ".pem");
        server = new Server(DatabricksServerJoinTest.settings(endpoint, cert));
        port = server.start();
    }

    @AfterEach
    void stop() throws Exception {
        server.close();
        endpoint.stop();
        Files.delete(cert);
    }

    @Test
    void tableNamedWithItsDatabase() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + port + "/shop?user=admin&password=admin&useServerPrepStmts=true");
             Statement st = c.createStatement()) {
            st.execute("CREATE TABLE fruit (id INT, name STRING)");
            st.executeUpdate("INSERT INTO fruit (id, name) VALUES (1, 'apple')");
            try (PreparedStatement ps = c.prepareStatement("UPDATE shop.fruit SET name = ? WHERE id = ?")) {
                ps.setString(1, "plum");
                ps.setInt(2, 1);
                assertEquals(1, ps.executeUpdate());
            }
            try (ResultSet rs = st.executeQuery("SELECT id, name FROM shop.fruit ORDER BY id")) {
                assertTrue(rs.next());
                assertEquals("plum", rs.getString(2));
                assertFalse(rs.next());
            }
        }
    }

    @Test
    void mysqlDriverConnects() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + port + "/shop?sslMode=DISABLED&allowPublicKeyRetrieval=true", "admin", "admin");
             PreparedStatement ps = c.prepareStatement("SELECT ? + 1")) {
            ps.setInt(1, 41);
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals(42, rs.getInt(1));
            }
        }
    }
}
