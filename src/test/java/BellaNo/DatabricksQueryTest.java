/*
 * Runs SELECT statements through DatabricksDataContext.execute against two shared test servers.
 * One answers with direct results and the other uses the Hive protocol, which is polled and paged.
 * Both get the same five-row items table, and checkRows asserts typed values, nulls and row order
 * so that the two paths are compared row for row. Other tests cover case-insensitive column lookup
 * and seeking back, a server error that leaves the session usable, and a timed-out statement whose
 * operation is closed on the server.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Queries through execute, on the direct-results (Spark) and polling (Hive) protocols. */
class DatabricksQueryTest {
    static DatabricksServer spark;
    static DatabricksServer hive;

    @BeforeAll
    static void start() throws Exception {
        spark = new DatabricksServer(0, "dapi-test", false);
        hive = new DatabricksServer(0, "dapi-test", true);
        for (DatabricksServer s : new DatabricksServer[] {spark, hive}) {
            try (Connection c = s.openDatabase(); Statement st = c.createStatement()) {
                // Row 2 has every column except id set to NULL; rows 4 and 5 leave only the date
                // and timestamp columns null.
                st.execute("CREATE TABLE `default`.items (id INT, price DECIMAL(10,2), name VARCHAR(20), ok BOOLEAN, d DATE, ts TIMESTAMP)");
                st.execute("INSERT INTO `default`.items VALUES (1, 2.50, 'one', TRUE, DATE '2024-01-02', TIMESTAMP '2024-01-02 03:04:05'),"
                        + " (2, NULL, NULL, NULL, NULL, NULL), (3, 0.10, 'three', FALSE, DATE '2023-12-31', TIMESTAMP '2023-12-31 23:59:59'),"
                        + " (4, 4.00, 'four', TRUE, NULL, NULL), (5, 5.00, 'five', FALSE, NULL, NULL)");
            }
        }
    }

    @AfterAll
    static void stop() throws Exception {
        spark.stop();
        hive.stop();
    }

    /**
     * Parses the text into an SqlStatement, wraps it in a SqlCommand, opens a cursor on the
     * context and executes it with default ExecuteOptions.
     */
    static DbResultSet query(DatabricksDataContext ctx, String sql) throws Exception {
        SqlStatement statement = SqlStatement.parse(sql);
        return ctx.execute(ctx.createCursor(new SqlCommand(statement, 0)), new ExecuteOptions(), 0);
    }

    /**
     * Checks the Java type of each column in the first row and the all-null second row, then
     * collects every id, so a lost or repeated page shows up as a wrong id list.
     */
    static void checkRows(DatabricksDataContext ctx) throws Exception {
        DbResultSet rs = query(ctx, "SELECT id, price, name, ok, d, ts FROM items ORDER BY id");
        List<Object> ids = new ArrayList<>();
        assertTrue(rs.next());
        assertEquals(1, rs.getObject(0));
        // BigDecimal.equals compares scale, so this also proves the DECIMAL(10,2) scale of 2 is
        // kept rather than coming back as 2.5.
        assertEquals(new BigDecimal("2.50"), rs.getObject(1));
        assertEquals("one", rs.getObject(2));
        assertEquals(Boolean.TRUE, rs.getObject(3));
        assertEquals(Date.valueOf("2024-01-02"), rs.getObject(4));
        assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), rs.getObject(5));
        // getValue converts to the requested SQL type, here turning the INT 1 into the string 1.
        assertEquals("1", rs.getValue(0, Types.VARCHAR));
        assertEquals(Types.DECIMAL, rs.getColumns()[1].getDataType());
        ids.add(rs.getObject(0));
        assertTrue(rs.next());
        // Columns 1 to 5 of row 2 are all null; column 0, the id, is not.
        for (int i = 1; i < 6; i++) assertNull(rs.getObject(i));
        ids.add(rs.getObject(0));
        while (rs.next()) ids.add(rs.getObject(0));
        assertEquals(List.of(1, 2, 3, 4, 5), ids);
        rs.close();
    }

    @Test
    void directResults() throws Exception {
        DatabricksDataContext ctx = DatabricksSessionTest.open(spark);
        checkRows(ctx);
        ctx.disconnect();
    }

    @Test
    void pollingAndPagingOnOlderProtocol() throws Exception {
        // three FetchResults pages of two rows
        DatabricksDataContext ctx = DatabricksSessionTest.open(hive, "FetchSize", "2");
        checkRows(ctx);
        ctx.disconnect();
    }

    @Test
    void columnLookupAndSeekWithinPage() throws Exception {
        DatabricksDataContext ctx = DatabricksSessionTest.open(spark);
        // Id and ID differ only in case, so this tests the lookup rule for duplicate names; every
        // row holds 1, 2 and 3.
        AbstractResultSet rs = (AbstractResultSet) query(ctx, "SELECT 1 AS Id, 2 AS ID, 3 AS name FROM items ORDER BY id");
        // The match ignores case, and the first of the two duplicates wins: index 0, not 1.
        assertEquals(0, rs.findColumn("id"));
        assertEquals(2, rs.findColumn("NAME"));
        while (rs.next()) {
            // reading to the last row
        }
        // seekRow takes zero-based row indexes; row 0 can be reached again after the last row was
        // read.
        assertTrue(rs.seekRow(0));
        assertEquals(3, rs.getObject(2));
        // Index 5 is one past the last of five rows (0 to 4), so the seek returns false.
        assertFalse(rs.seekRow(5));
        ctx.disconnect();
    }

    @Test
    void serverErrorReachesCaller() throws Exception {
        for (DatabricksServer s : new DatabricksServer[] {spark, hive}) {
            DatabricksDataContext ctx = DatabricksSessionTest.open(s);
            ColumnException e = assertThrows(ColumnException.class, () -> query(ctx, "SELECT * FROM missing_table"));
            // The message is lower-cased so the check does not depend on how the server
            // capitalises the table name.
            assertTrue(e.getMessage().toLowerCase().contains("missing_table"), e.getMessage());
            // the session still works after the failure
            DbResultSet rs = query(ctx, "SELECT COUNT(*) FROM items");
            assertTrue(rs.next());
            // COUNT(*) is read through Number, so the check holds whatever integer class the
            // protocol returns.
            assertEquals(5L, ((Number) rs.getObject(0)).longValue());
            assertFalse(rs.next());
            ctx.disconnect();
        }
    }

    @Test
    void timedOutQueryIsClosedOnTheServer() throws Exception {
        try (Connection c = hive.openDatabase(); Statement st = c.createStatement()) {
            // IF NOT EXISTS is used because hive is shared by the whole class; the alias maps
            // pause to Thread.sleep so that a statement can be made slow.
            st.execute("CREATE ALIAS IF NOT EXISTS `default`.pause FOR 'java.lang.Thread.sleep'");
        }
        // Reads the server's private operations map by reflection to count the operations still
        // open on it.
        java.lang.reflect.Field field = DatabricksServer.class.getDeclaredField("operations");
        field.setAccessible(true);
        java.util.Map<?, ?> operations = (java.util.Map<?, ?>) field.get(hive);
        DatabricksDataContext ctx = DatabricksSessionTest.open(hive, "Timeout", "1");
        // The count is taken after the session opened, so only the timed-out query can change it.
        int open = operations.size();
        // the statement takes 1.5 s, past the 1 s timeout
        ColumnException e = assertThrows(ColumnException.class, () -> query(ctx, "SELECT pause(1500) FROM items WHERE id = 1"));
        assertTrue(e.getMessage().contains("timeout"), e.getMessage());
        // An equal count means the client closed the operation after giving up, and did not just
        // stop waiting.
        assertEquals(open, operations.size());
        ctx.disconnect();
    }
}
