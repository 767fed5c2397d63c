/*
 * Starts one server on a free loopback port with two configured databases: shop, backed by a
 * provider built here, and offline, whose provider kind is none. The tests cover logins, text
 * queries, system databases, server-side prepared statements and raw protocol commands. The shop
 * provider answers every query with the same single row, and it records the SQL text and table
 * qualifier it was given in static fields, so tests can see what the server passed on after
 * rewriting. The raw-socket helpers login, send and read frame MySQL packets by hand and are also
 * used by the other server test.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The started server on loopback, driven by MariaDB Connector/J and by raw protocol packets. */
class MysqlServerTest {
    /**
     * Shared by all tests; started once in start and closed in stop.
     */
    static Server server;
    static int port;
    /** SQL text of the last command the data source was given. */
    static volatile String lastSql;
    /** Database qualifier of the first table of that command, as the data source sees it. */
    static volatile String lastSchema;

    /** Data source of the served database "shop": one table, items(id INTEGER key, name VARCHAR(40)). */
    static DatabaseMetadataProvider shop() {
        return new DatabaseMetadataProvider() {
            public DbCursor createCursor(SqlCommand command) {
                lastSql = command.getStatement().getSql();
                BaseStatement parsed = command.getStatement().getStatement();
                // "-" marks an unparsed statement. String.valueOf turns a missing qualifier into
                // the text "null", which the test expects after the server removes shop from
                // shop.items.
                lastSchema = parsed == null ? "-" : String.valueOf(Parser.tables(parsed).get(0).getSchema());
                // The cursor holds nothing, so its single method does nothing.
                return () -> { };
            }

            public DbResultSet execute(DbCursor cursor, ExecuteOptions options, int iteration) {
                // Every execute returns the same single row, 1 and pen, whatever the SQL asked
                // for.
                RowList rows = new RowList("items", "id", "name");
                rows.add(1L, "pen");
                return rows;
            }

            public TableDetails[] getTables(String catalog, String schema, String table, String[] types) {
                // The filters are ignored: items is the only table, whatever schema or pattern is
                // asked for.
                return new TableDetails[] { new TableDetails(null, null, "items", "TABLE", null, null, false, null) };
            }

            public ColumnDescriptor[] getColumns(String catalog, String schema, String table, String column) {
                // These details back SHOW FULL COLUMNS: id is reported as int(10), primary key,
                // not null, and name as varchar(40).
                return new ColumnDescriptor[] {
                        new ColumnDescriptor(1, null, null, "items", "id", Types.INTEGER, 10, 10, 0, 10, true, false, false, true, false, false, false, null, null, null),
                        new ColumnDescriptor(2, null, null, "items", "name", Types.VARCHAR, 40, 0, 0, 0, false, true, false, true, false, false, false, null, null, null) };
            }
        };
    }

    @BeforeAll
    static void start() throws Exception {
        // The lambda ignores its argument and hands back a new shop provider wherever a database
        // names the provider kind test.
        Database.register("test", p -> shop());
        Properties p = new Properties();
        // Port 0 lets the system pick a free port; start returns the one bound.
        p.setProperty("port", "0");
        p.setProperty("user", "admin");
        p.setProperty("password", "s3cret");
        // Each name in databases needs a database.<name>.provider entry; offline names kind none,
        // which the tests expect to fail on use with error 1003.
        p.setProperty("databases", "shop,offline");
        p.setProperty("database.shop.provider", "test");
        p.setProperty("database.offline.provider", "none");
        server = new Server(p);
        port = server.start();
    }

    @AfterAll
    static void stop() throws Exception {
        server.close();
    }

    static Connection connect(String user, String password, String options) throws SQLException {
        // The options are appended as they are, so they must begin with &.
        return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + port + "/?user=" + user + "&password=" + password + options);
    }

    static List<String> column(ResultSet rs, int index) throws SQLException {
        List<String> values = new ArrayList<>();
        while (rs.next())
            values.add(rs.getString(index));
        return values;
    }

    @Test
    void loginChecksThePassword() throws Exception {
        try (Connection c = connect("admin", "s3cret", "")) {
            assertTrue(c.isValid(2), "COM_PING answered");
        }
        SQLException e = assertThrows(SQLException.class, () -> connect("admin", "wrong", ""));
        // A wrong password gives MySQL's access-denied code 1045 with SQL state 28000, and an
        // unknown user is rejected too.
        assertEquals(1045, e.getErrorCode());
        assertEquals("28000", e.getSQLState());
        assertThrows(SQLException.class, () -> connect("nobody", "s3cret", ""));
    }

    @Test
    void textQueriesAndSystemDatabases() throws Exception {
        try (Connection c = connect("admin", "s3cret", "&allowMultiQueries=true"); Statement s = c.createStatement()) {
            // The system databases are listed with the configured ones, sorted by name.
            assertEquals(Arrays.asList("INFORMATION_SCHEMA", "mysql", "offline", "shop"), column(s.executeQuery("SHOW DATABASES"), 1));
            assertEquals(Arrays.asList("items"), column(s.executeQuery("SHOW TABLES FROM shop"), 1));
            // The second FROM gives the table's database, as MySQL's SHOW syntax allows.
            ResultSet rs = s.executeQuery("SHOW FULL COLUMNS FROM items FROM shop");
            assertEquals("Field", rs.getMetaData().getColumnLabel(1));
            assertTrue(rs.next());
            assertEquals("id", rs.getString("Field"));
            assertEquals("int(10)", rs.getString("Type"));
            assertEquals("PRI", rs.getString("Key"));
            assertEquals("NO", rs.getString("Null"));
            assertTrue(rs.next());
            assertEquals("varchar(40)", rs.getString("Type"));
            assertFalse(rs.next());

            // Only name passes: it matches LIKE 'n%', and no column has a position above 5, so the
            // server must evaluate AND, OR and the parentheses itself.
            rs = s.executeQuery("SELECT COLUMN_NAME, DATA_TYPE FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = 'shop' AND (COLUMN_NAME LIKE 'n%' OR ORDINAL_POSITION > 5)");
            assertTrue(rs.next());
            assertEquals("name varchar", rs.getString(1) + " " + rs.getString(2));
            assertFalse(rs.next());

            assertEquals(Arrays.asList("pen"), column(s.executeQuery("SELECT * FROM shop.items"), 2));
            assertEquals("null", lastSchema, "the client's database name is taken off before the data source sees it");
            // allowMultiQueries lets both statements go in one packet; USE yields an update count
            // of 0, and the SELECT gives the next result.
            s.execute("USE shop; SELECT * FROM items");
            assertEquals(0, s.getUpdateCount());
            assertTrue(s.getMoreResults());
            rs = s.getResultSet();
            assertTrue(rs.next());
            assertEquals(1, rs.getInt("id"));
            assertEquals("pen", rs.getString("name"));
            // database() is shop after USE, so shop's table list comes back.
            assertEquals(Arrays.asList("items"), column(s.executeQuery("SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA = database()"), 1));
            // The MEMORYQUERY prefix is removed before the data source sees the statement, as
            // lastSql shows.
            assertEquals(Arrays.asList("pen"), column(s.executeQuery("MEMORYQUERY SELECT * FROM items"), 2));
            assertEquals("SELECT * FROM items", lastSql.trim());

            // A database whose provider kind is none fails on use with 1003, and the message names
            // the missing kind.
            SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM offline.t"));
            assertEquals(1003, e.getErrorCode());
            assertTrue(e.getMessage().contains("No data source of kind 'none'"), e.getMessage());
            e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM nowhere.t"));
            assertTrue(e.getMessage().contains("Unknown database 'nowhere'"), e.getMessage());

            // The new user is stored in mysql.user and can then log in with its password on a
            // fresh connection.
            s.execute("CREATE USER 'bob'@'%' IDENTIFIED BY 'pw'");
            rs = s.executeQuery("SELECT User, Host, plugin FROM mysql.user WHERE User = 'bob'");
            assertTrue(rs.next());
            assertEquals("bob % mysql_native_password", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
        }
        try (Connection c = connect("bob", "pw", "")) {
            assertTrue(c.isValid(2));
        }
    }

    @Test
    void preparedSelectWithParameterAndLongData() throws Exception {
        // Server-side prepare, so the parameter goes through binary execute rather than text
        // substitution.
        try (Connection c = connect("admin", "s3cret", "&useServerPrepStmts=true");
                PreparedStatement ps = c.prepareStatement("SELECT TABLE_NAME, TABLE_TYPE FROM information_schema.TABLES WHERE TABLE_SCHEMA = ? ORDER BY TABLE_NAME")) {
            ps.setString(1, "INFORMATION_SCHEMA");
            // INFORMATION_SCHEMA lists its own three tables, in name order.
            assertEquals(Arrays.asList("COLUMNS", "SCHEMATA", "TABLES"), column(ps.executeQuery(), 1));
            ps.setString(1, "shop");
            assertEquals(Arrays.asList("items"), column(ps.executeQuery(), 1));
            // Values set from streams must arrive as the same text as a plain string, so both
            // resolve mysql to its one table, user.
            ps.setCharacterStream(1, new StringReader("mysql"));
            assertEquals(Arrays.asList("user"), column(ps.executeQuery(), 1));
            ps.setBinaryStream(1, new java.io.ByteArrayInputStream("mysql".getBytes(StandardCharsets.UTF_8)));
            assertEquals(Arrays.asList("user"), column(ps.executeQuery(), 1));
        }
    }

    /** Logs in over a raw socket and sends commands the driver never sends. */
    @Test
    void housekeepingCommands() throws Exception {
        try (Socket socket = login(port, "s3cret")) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            // Command 27 with option 0; the reply is an EOF packet rather than OK.
            send(out, 0, new byte[] { 27, 0, 0 });
            assertEquals((byte) 0xFE, read(in)[0], "COM_SET_OPTION answers EOF");
            // Command byte 13 gets an ERR packet whose message names the unsupported code.
            send(out, 0, new byte[] { 13 });
            byte[] error = read(in);
            assertEquals((byte) 0xFF, error[0]);
            assertTrue(new String(error, StandardCharsets.UTF_8).endsWith("The command '13' is not supported."));
            // Command 26 names statement 99, which was never prepared on this connection. The
            // error code after the 0xFF marker is 1003, and the session must stay usable for the
            // ping that follows.
            send(out, 0, new byte[] { 26, 99, 0, 0, 0 });
            error = read(in);
            assertEquals(1003, (error[1] & 0xFF) | (error[2] & 0xFF) << 8, "failure inside a request becomes ERR");
            send(out, 0, new byte[] { 14 });
            assertEquals(0, read(in)[0], "COM_PING still answered");
            // After command 1 the server closes the socket, so the read sees end of stream.
            send(out, 0, new byte[] { 1 });
            assertEquals(-1, in.read(), "COM_QUIT closes");
        }
    }

    /** A socket logged in as admin with the given password. */
    static Socket login(int port, String password) throws Exception {
        Socket socket = new Socket("127.0.0.1", port);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] greeting = read(in);
        byte[] scramble = new byte[20];
        // The greeting starts with a protocol-version byte, then the nul-terminated server
        // version; searching from index 1 finds that nul.
        int nul = indexOf(greeting, 1);
        // The first 8 scramble bytes follow the nul and a 4-byte connection id.
        System.arraycopy(greeting, nul + 5, scramble, 0, 8);
        // The last 12 come after those 8 bytes, a filler byte, 2 capability bytes, a charset byte,
        // 2 status bytes, 2 more capability bytes, the scramble length and 10 reserved bytes.
        System.arraycopy(greeting, nul + 5 + 8 + 1 + 2 + 1 + 2 + 2 + 1 + 10, scramble, 8, 12);
        byte[] token = ServerSession.scramble(password, scramble);
        TokenWriter w = new TokenWriter();
        // Client capabilities: 0x200 asks for the 4.1 protocol and 0x8000 for a length-prefixed
        // auth token, matching how the token is written below.
        PacketIO.writeInt(w, 0x200 | 0x8000, 4);
        // Maximum packet size of 16 MiB, then a character-set id and 23 zero filler bytes.
        PacketIO.writeInt(w, 1 << 24, 4);
        w.writeByte(45);
        w.write(new byte[23]);
        PacketIO.writeString(w, "admin", StandardCharsets.UTF_8);
        w.writeByte(token.length);
        w.write(token);
        // Sequence 1, because the greeting used 0.
        send(socket.getOutputStream(), 1, w.toByteArray());
        assertEquals(0, read(in)[0], "OK after login");
        return socket;
    }

    /**
     * Returns the index of the first zero byte at or after from, or -1 when there is none.
     */
    static int indexOf(byte[] b, int from) {
        for (int i = from; i < b.length; i++)
            if (b[i] == 0)
                return i;
        return -1;
    }

    static void send(OutputStream out, int sequence, byte[] payload) throws Exception {
        // The header holds a 3-byte little-endian payload length and a sequence byte, so a payload
        // must stay under 16 MiB to fit one frame.
        out.write(new byte[] { (byte) payload.length, (byte) (payload.length >> 8), (byte) (payload.length >> 16), (byte) sequence });
        out.write(payload);
        out.flush();
    }

    static byte[] read(DataInputStream in) throws Exception {
        byte[] header = new byte[4];
        in.readFully(header);
        // The sequence byte is read but not checked; only the length decides how much payload to
        // read.
        byte[] payload = new byte[(header[0] & 0xFF) | (header[1] & 0xFF) << 8 | (header[2] & 0xFF) << 16];
        in.readFully(payload);
        return payload;
    }
}
