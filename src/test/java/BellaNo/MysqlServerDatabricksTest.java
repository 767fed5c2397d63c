/*
 * Runs the SQL server in front of a local endpoint server and talks to it both through JDBC
 * drivers and through hand-built MySQL protocol packets. start builds the endpoint, a temporary
 * certificate file and the server settings, and stop tears them down in reverse; all tests share
 * this one server and its database shop. The raw helpers log in, prepare a statement and send
 * COM_STMT_EXECUTE directly, to check parameter details a driver hides: types reused on
 * re-execute, and unsigned values. The JDBC tests cover binary and escaped string parameters,
 * database-qualified table names, text-query escapes, statements the parser cannot read and
 * INFORMATION_SCHEMA ordering.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server in front of the Databricks stand-in, reached by MySQL-protocol drivers and raw prepared-statement packets. */
class MysqlServerDatabricksTest {
    /**
     * The endpoint the server's settings point at; it is built before the server and stopped after
     * it.
     */
    static DatabricksServer endpoint;
    /**
     * Temporary PEM file passed into the settings and deleted once the server is closed.
     */
    static Path cert;
    static Server server;
    static int port;

    @BeforeAll
    static void start() throws Exception {
        endpoint = new DatabricksServer(0, "dapi-test", false);
        cert = Files.createTempFile("standin", ".pem");
        // The settings come from the join test's helper, so both test classes set up the server
        // the same way.
        server = new Server(DatabricksServerJoinTest.settings(endpoint, cert));
        // start returns the port actually bound, which connect and the raw logins use.
        port = server.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // The server goes first, then the endpoint it depends on, then the file it was given.
        server.close();
        endpoint.stop();
        Files.delete(cert);
    }

    static Connection connect() throws Exception {
        // useServerPrepStmts=true makes the driver send prepared statements as binary-protocol
        // prepare and execute commands instead of putting the parameters into query text.
        return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + port + "/shop?user=admin&password=admin&useServerPrepStmts=true");
    }

    /** The first row of a query, its columns as text joined by spaces. */
    static String firstRow(Statement st, String sql) throws Exception {
        try (ResultSet rs = st.executeQuery(sql)) {
            assertTrue(rs.next());
            StringBuilder sb = new StringBuilder(rs.getString(1));
            // Columns are 1-based, so the loop starts at the second column after the first one
            // seeded the builder.
            for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
                sb.append(' ').append(rs.getString(i));
            return sb.toString();
        }
    }

    /** Prepares sql on a raw connection in database shop; returns the statement id. */
    static int prepare(DataInputStream in, OutputStream out, String sql) throws Exception {
        // "\2" is octal for command 2, COM_INIT_DB, which switches this connection to shop; a
        // reply starting with 0 is OK.
        MysqlServerTest.send(out, 0, ("\2shop").getBytes(StandardCharsets.UTF_8));
        assertEquals(0, MysqlServerTest.read(in)[0]);
        // "\26" is octal 22, COM_STMT_PREPARE, followed by the SQL text.
        MysqlServerTest.send(out, 0, ("\26" + sql).getBytes(StandardCharsets.UTF_8));
        byte[] ok = MysqlServerTest.read(in);
        // Bytes 7-8 of the prepare reply are the little-endian parameter count. When it is
        // nonzero, that many parameter definitions and one terminator follow, so n+1 packets are
        // read and dropped. Column definitions are not skipped, so this suits only statements that
        // return no columns, such as the INSERTs used here.
        for (int i = 0, n = (ok[7] & 0xFF) | (ok[8] & 0xFF) << 8; n > 0 && i <= n; i++)
            MysqlServerTest.read(in);
        // The statement id is little-endian from byte 1; only its low two bytes are read.
        return (ok[1] & 0xFF) | (ok[2] & 0xFF) << 8;
    }

    /** Sends COM_STMT_EXECUTE of two non-null parameters (types only when given); the reply must be OK. */
    static void execute(DataInputStream in, OutputStream out, int id, int[] types, byte[] values) throws Exception {
        TokenWriter w = new TokenWriter();
        // Command 23 is COM_STMT_EXECUTE, followed by the 4-byte statement id.
        w.writeByte(23);
        PacketIO.writeInt(w, id, 4);
        // Flags 0 (no cursor), then an iteration count of 1.
        w.writeByte(0);
        PacketIO.writeInt(w, 1, 4);
        // One null-bitmap byte covers both parameters; 0 means neither is NULL.
        w.writeByte(0);
        // With the new-params-bound flag at 1, a 2-byte type follows per parameter; 0 tells the
        // server to reuse the types from the previous execute.
        w.writeByte(types == null ? 0 : 1);
        for (int i = 0; types != null && i < types.length; i++)
            PacketIO.writeInt(w, types[i], 2);
        // The values follow in binary form, laid out by the caller to match the types.
        w.write(values);
        MysqlServerTest.send(out, 0, w.toByteArray());
        byte[] reply = MysqlServerTest.read(in);
        // On failure the ERR packet is shown as text, to explain the mismatch.
        assertEquals(0, reply[0], new String(reply, StandardCharsets.UTF_8));
    }

    @Test
    void binaryParameterKeepsItsBytes() throws Exception {
        byte[] data = { 1, 2, 3, 4, 5, 6 };
        try (Connection c = connect(); Statement st = c.createStatement()) {
            // A BINARY column, so the six bytes must come back unchanged rather than as text.
            st.execute("CREATE TABLE blobs (id INT, data BINARY)");
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO blobs (id, data) VALUES (?, ?)")) {
                ps.setInt(1, 1);
                ps.setBytes(2, data);
                assertEquals(1, ps.executeUpdate());
            }
            try (ResultSet rs = st.executeQuery("SELECT data FROM blobs")) {
                assertTrue(rs.next());
                assertArrayEquals(data, rs.getBytes(1));
            }
        }
    }

    @Test
    void reExecuteUsesTheTypesSentBefore() throws Exception {
        try (Connection c = connect(); Statement st = c.createStatement(); Socket socket = MysqlServerTest.login(port, "admin")) {
            st.execute("CREATE TABLE again (id INT, name STRING)");
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            int id = prepare(in, out, "INSERT INTO again (id, name) VALUES (?, ?)");
            // Type 3 is a 4-byte integer and 253 a length-prefixed string, so id 1 is sent as
            // 1,0,0,0 and name 'a' as length 1 then 'a'.
            execute(in, out, id, new int[] { 3, 253 }, new byte[] { 1, 0, 0, 0, 1, 'a' });
            // No types this time, so the server must decode 2,0,0,0 and 1,'b' with the types
            // remembered from the first execute.
            execute(in, out, id, null, new byte[] { 2, 0, 0, 0, 1, 'b' });
            assertEquals("2 b", firstRow(st, "SELECT id, name FROM again WHERE id = 2"));
        }
    }

    @Test
    void unsignedParametersKeepTheirValue() throws Exception {
        try (Connection c = connect(); Statement st = c.createStatement(); Socket socket = MysqlServerTest.login(port, "admin")) {
            st.execute("CREATE TABLE unsigned (a INT, b DECIMAL(20,0))");
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            int id = prepare(in, out, "INSERT INTO unsigned (a, b) VALUES (?, ?)");
            byte ff = (byte) 0xFF;
            // The 0x8000 bit marks a type unsigned. 0x8001 is a 1-byte integer, so byte 200 stays
            // 200 instead of -56. 0x8008 is an 8-byte one, so eight 0xFF bytes read as 2^64-1 =
            // 18446744073709551615 rather than -1.
            execute(in, out, id, new int[] { 0x8001, 0x8008 }, new byte[] { (byte) 200, ff, ff, ff, ff, ff, ff, ff, ff });
            assertEquals("200 18446744073709551615", firstRow(st, "SELECT a, b FROM unsigned"));
        }
    }

    @Test
    void stringParameterKeepsItsBackslashes() throws Exception {
        try (Connection c = connect(); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE notes (id INT, body STRING)");
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO notes (id, body) VALUES (?, ?)")) {
                ps.setInt(1, 1);
                // The runtime value is C:\temp\x it's, with two backslashes and a single quote
                // that must survive the bound parameter unchanged.
                ps.setString(2, "C:\\temp\\x it's");
                assertEquals(1, ps.executeUpdate());
            }
            assertEquals("C:\\temp\\x it's", firstRow(st, "SELECT body FROM notes"));
            // A 2000-character literal checks that a long text query passes through whole; LENGTH
            // reports 2000.
            st.executeUpdate("INSERT INTO notes (id, body) VALUES (2, '" + "ab".repeat(1000) + "')");
            assertEquals("2000", firstRow(st, "SELECT LENGTH(body) FROM notes WHERE id = 2"));
        }
    }

    @Test
    void textQueryReadsEscapes() throws Exception {
        try (Connection c = connect(); Statement st = c.createStatement()) {
            // The SQL sees \n and \t, which become control characters, \\ which becomes one
            // backslash and \' which becomes a quote. \% keeps its backslash, as in MySQL, giving
            // 5\%.
            assertEquals("a\nb t\tx c\\d 5\\% it's 7", firstRow(st, "SELECT 'a\\nb', 't\\tx', 'c\\\\d', '5\\%', 'it\\'s', CAST(7 AS STRING)"));
        }
    }

    @Test
    void tableNamedWithItsDatabase() throws Exception {
        try (Connection c = connect(); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE fruit (id INT, name STRING)");
            st.executeUpdate("INSERT INTO fruit (id, name) VALUES (1, 'apple')");
            // The database-qualified name shop.fruit must resolve in a prepared UPDATE just as in
            // a plain SELECT.
            try (PreparedStatement ps = c.prepareStatement("UPDATE shop.fruit SET name = ? WHERE id = ?")) {
                ps.setString(1, "plum");
                ps.setInt(2, 1);
                assertEquals(1, ps.executeUpdate());
            }
            try (ResultSet rs = st.executeQuery("SELECT id, name FROM shop.fruit ORDER BY id")) {
                assertTrue(rs.next());
                assertEquals("plum", rs.getString(2));
                // Exactly one row: the update changed the existing row rather than adding one.
                assertFalse(rs.next());
            }
        }
    }

    @Test
    void mysqlDriverConnects() throws Exception {
        // The MySQL driver, with TLS off and public-key retrieval allowed, must also log in and
        // run plain and prepared statements.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + port + "/shop?sslMode=DISABLED&allowPublicKeyRetrieval=true", "admin", "admin");
             Statement st = c.createStatement(); PreparedStatement ps = c.prepareStatement("SELECT ? + 1")) {
            // execute returns false when the result is an update count and not a result set.
            assertFalse(st.execute("CREATE TABLE wrens (id INT, name STRING)"));
            assertFalse(st.execute("INSERT INTO wrens VALUES (1, 'jenny'), (2, 'kit')"));
            // The two-row VALUES list reports 2 affected rows.
            assertEquals(2, st.getUpdateCount());
            assertEquals("1 jenny", firstRow(st, "SELECT id, name FROM wrens ORDER BY id"));
            ps.setInt(1, 41);
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                // 41 bound for ? gives 42.
                assertEquals(42, rs.getInt(1));
            }
        }
    }

    @Test
    void statementTheParserCannotReadGoesToTheDefaultDatabase() throws Exception {
        try (Connection c = connect(); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE ranks (id INT, grp INT)");
            st.executeUpdate("INSERT INTO ranks (id, grp) VALUES (1, 7), (2, 7)");
            // The test name says a statement the parser cannot read goes to the default database,
            // shop. The window query answers from there: under DESC, id 2 comes first with row
            // number 2, since both rows share grp 7.
            assertEquals("2 2", firstRow(st, "SELECT id, ROW_NUMBER() OVER (PARTITION BY grp ORDER BY id) AS rn FROM ranks ORDER BY id DESC"));
            // A misspelt keyword is not answered that way; its error reaches the driver as an
            // SQLException.
            assertThrows(SQLException.class, () -> st.executeQuery("SELEC 1"));
        }
    }

    @Test
    void informationSchemaSortsByAColumnNotSelected() throws Exception {
        try (Connection c = connect(); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE trio (z INT, a INT, m INT)");
            // Columns z, a and m sit at positions 1, 2 and 3, so sorting by the unselected
            // ORDINAL_POSITION descending puts m first.
            assertEquals("m", firstRow(st, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'trio' ORDER BY ORDINAL_POSITION DESC"));
        }
    }
}
