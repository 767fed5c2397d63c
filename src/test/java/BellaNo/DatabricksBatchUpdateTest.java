/*
 * Runs batched UPDATE and DELETE statements through a session context against a local server, then
 * checks the stored rows with direct JDBC queries. The batch helper binds each row's values by
 * position, adds each row to a cleared batch and returns the per-row counts. All tests share the
 * stock table and one session, so the rows one test changes are the rows the next test sees.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Batch UPDATE through a temporary table and MERGE, batch DELETE by tuple IN; parameters bound per row. */
class DatabricksBatchUpdateTest {
    /**
     * Static and shared by all tests: opened once before them and closed after them all.
     */
    static DatabricksServer server;
    static DatabricksDataContext ctx;

    @BeforeAll
    static void start() throws Exception {
        server = new DatabricksServer(0, "dapi-test", false);
        try (Connection c = server.openDatabase(); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE `default`.stock (id INT, name VARCHAR(10), qty INT)");
            st.execute("INSERT INTO `default`.stock VALUES (1, 'a', 0), (2, 'b', 0), (3, 'c', 0), (4, 'd', 0)");
        }
        // (10, 'x''1', 1) is 15 characters: rows 0-1 form one group, row 2 another
        ctx = DatabricksSessionTest.open(server, "BatchSize", "20");
    }

    @AfterAll
    static void stop() throws Exception {
        ctx.disconnect();
        server.stop();
    }

    static int[] batch(String sql, Object[]... rows) throws Exception {
        // Drops rows left from an earlier call, so the returned counts cover only this call's
        // rows.
        ctx.clearBatch();
        SqlStatement statement = SqlStatement.parse(sql);
        DbCursor cursor = ctx.createCursor(new SqlCommand(statement, 0));
        for (Object[] row : rows) {
            ExecuteOptions options = new ExecuteOptions();
            // Names follow the order of the ? marks, so row {10, "x'1", 1} binds qty, name and id
            // in that order, as the stored "1:x'1:10" shows.
            for (int i = 0; i < row.length; i++) options.add(new NamedValue("p" + (i + 1), row[i]));
            ctx.addBatchWithParams(cursor, statement, options);
        }
        return ctx.executeBatch();
    }

    static List<String> rows(String sql) throws Exception {
        List<String> out = new ArrayList<>();
        // Reads the first column straight from the server's database, bypassing the context under
        // test.
        try (Connection c = server.openDatabase(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) out.add(rs.getString(1));
        }
        return out;
    }

    @Test
    void updatesMergeAndDeletesRemoveTheBoundRows() throws Exception {
        // both groups go through one temporary table, merged once and then dropped
        assertArrayEquals(new int[] {1, 1, 1}, batch("UPDATE stock SET qty = ?, name = ? WHERE id = ?",
                new Object[] {10, "x'1", 1}, new Object[] {20, "y", 2}, new Object[] {30, "z", 3}));
        assertEquals(List.of("1:x'1:10", "2:y:20", "3:z:30", "4:d:0"),
                rows("SELECT id || ':' || name || ':' || qty FROM `default`.stock ORDER BY id"));
        // Only STOCK is left in the schema, so the temporary table used for the update did not
        // outlive the batch.
        assertEquals(List.of("STOCK"), rows("SELECT UPPER(TABLE_NAME) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'default'"));

        // Row 2 names "not y", so it deletes nothing, yet its entry is 1 like the others; ids 2
        // and 4 remain.
        assertArrayEquals(new int[] {1, 1, 1}, batch("DELETE FROM stock WHERE id = ? AND name = ?",
                new Object[] {1, "x'1"}, new Object[] {2, "not y"}, new Object[] {3, "z"}));
        assertEquals(List.of("2", "4"), rows("SELECT id FROM `default`.stock ORDER BY id"));
    }

    @Test
    void insertedStringsKeepTheirBackslashesAndQuotes() throws Exception {
        try (Connection c = server.openDatabase(); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE `default`.notes (id INT, note VARCHAR(20))");
        }
        // A path with backslashes and a word with an apostrophe must both come back exactly as
        // bound.
        assertArrayEquals(new int[] {1, 1}, batch("INSERT INTO notes (id, note) VALUES (?, ?)",
                new Object[] {1, "C:\\temp\\x"}, new Object[] {2, "it's"}));
        assertEquals(List.of("C:\\temp\\x", "it's"), rows("SELECT note FROM `default`.notes ORDER BY id"));
        try (Connection c = server.openDatabase(); Statement st = c.createStatement()) {
            // Dropping notes keeps the schema listing in the other test at just STOCK, whichever
            // test runs first.
            st.execute("DROP TABLE `default`.notes");
        }
    }

    @Test
    void aWhereOtherThanAndedEqualitiesIsRefused() throws Exception {
        // A range comparison is refused, and so is an OR of equalities below, both with the same
        // message.
        ColumnException e = assertThrows(ColumnException.class, () -> batch("UPDATE stock SET qty = ? WHERE id > ?", new Object[] {1, 2}));
        assertTrue(e.getMessage().contains("Unsupported WHERE conditions"), e.getMessage());
        e = assertThrows(ColumnException.class, () -> batch("DELETE FROM stock WHERE id = ? OR id = ?", new Object[] {1, 2}));
        assertTrue(e.getMessage().contains("Unsupported WHERE conditions"), e.getMessage());
    }
}
