/*
 * Opens and closes sessions on a shared Databricks-protocol test server and checks configuration
 * and connection failures. props and open are the helpers the other Databricks tests use. props
 * fills the required Server, HTTPPath, Token and SSLServerCert settings and then applies extra
 * name/value pairs. open builds the data context and calls configure and then connect, in that
 * order.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Sessions opened and closed against the stand-in endpoint. */
class DatabricksSessionTest {
    /**
     * One Spark-protocol server serves every test here; setUnavailable changes how it answers
     * later requests, so the unavailability test arms it just before each open.
     */
    static DatabricksServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new DatabricksServer(0, "dapi-test", false);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    static ConnectionInfo props(DatabricksServer s, String... more) {
        ConnectionInfo info = new ConnectionInfo();
        // A full https URL built with the port the server reports.
        info.setProperty("Server", "https://127.0.0.1:" + s.getPort() + "/");
        info.setProperty("HTTPPath", DatabricksServer.HTTP_PATH);
        info.setProperty("Token", "dapi-test");
        // Passes the certificate's PEM text itself, so the client accepts this server's
        // certificate.
        info.setProperty("SSLServerCert", s.getCertificatePem());
        // Extra settings come in name/value pairs applied after the defaults, so open(server,
        // "Token", "wrong") replaces dapi-test; a trailing name without a value is ignored.
        for (int i = 0; i + 1 < more.length; i += 2) info.setProperty(more[i], more[i + 1]);
        return info;
    }

    static DatabricksDataContext open(DatabricksServer s, String... more) throws Exception {
        DatabricksDataContext ctx = new DatabricksDataContext(props(s, more));
        // configure must run before connect; the missing-HTTPPath case fails in configure alone,
        // before connect is ever called.
        ctx.configure();
        ctx.connect();
        return ctx;
    }

    @Test
    void opensChecksWarehouseAndCloses() throws Exception {
        DatabricksDataContext ctx = open(server, "CheckSQLWarehouseAvailability", "TRUE", "Database", "default");
        DbResultSet rs = ctx.executeQuery(ctx.handle, ctx.config, "SELECT CURRENT_SCHEMA");
        assertTrue(rs.next());
        assertEquals("default", rs.getValue(0, java.sql.Types.VARCHAR));
        ctx.disconnect();
        // After disconnect, the session handle is cleared and the state is CLOSED.
        assertNull(ctx.handle.sessionHandle);
        assertEquals(ConnectionStates.State.CLOSED, ctx.handle.getState());
    }

    @Test
    void missingPropertyAndWrongTokenFail() {
        ConnectionInfo info = props(server);
        info.setProperty("HTTPPath", null);
        // The message names the missing property.
        ConfigurationException e = assertThrows(ConfigurationException.class, () -> new DatabricksDataContext(info).configure());
        assertTrue(e.getMessage().contains("HTTPPath"), e.getMessage());
        assertThrows(ColumnException.class, () -> open(server, "Token", "wrong"));
    }

    @Test
    void unavailableServerGivesNotRunningOrIsRetried() throws Exception {
        // One unavailable reply: without retry settings, open fails with the hint that the
        // warehouse should be running.
        server.setUnavailable(1);
        ColumnException e = assertThrows(ColumnException.class, () -> open(server));
        assertTrue(e.getMessage().contains("ensure your Databricks SQL Warehouse is running"), e.getMessage());

        server.setUnavailable(1);
        // With ConnectRetryWaitTime set, the connect gets past the single unavailable reply and
        // the handle ends up ready.
        DatabricksDataContext ctx = open(server, "ConnectRetryWaitTime", "1");
        assertTrue(ctx.handle.isReady());
        ctx.disconnect();
    }
}
