/*
 * Adds INSERT rows to one batch, runs it, and checks the per-row counts, statuses, errors and
 * stored rows. Rows are sent as multi-row INSERTs grouped within the 20-character batch size. When
 * a group fails, every row in it gets 0 and the error, while the other groups still run. The
 * second test mixes rows of two statements in one batch.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Batch INSERT rows grouped into multi-row INSERTs; a failed group is recorded and the rest goes on. */
class DatabricksMetaBatchTest {
    static DatabricksServer server;
    static DatabricksDataContext ctx;

    @BeforeAll
    static void start() throws Exception {
        server = new DatabricksServer(0, "dapi-test", false);
        try (Connection c = server.openDatabase(); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE `default`.items (id INT, name VARCHAR(10))");
            st.execute("CREATE TABLE `default`.notes (id INT, text VARCHAR(10))");
        }
        // about three rows such as (1, 'a') fill 20 characters
        ctx = DatabricksSessionTest.open(server, "BatchSize", "20");
    }

    @AfterAll
    static void stop() throws Exception {
        ctx.disconnect();
        server.stop();
    }

    /**
     * Binds the values as p1, p2 and so on by position, and adds the row to the context's batch
     * for that statement and cursor.
     */
    static void add(SqlStatement statement, DbCursor cursor, Object... values) throws Exception {
        ExecuteOptions options = new ExecuteOptions();
        for (int i = 0; i < values.length; i++) options.add(new NamedValue("p" + (i + 1), values[i]));
        ctx.addBatchWithParams(cursor, statement, options);
    }

    @Test
    void groupsRunAndAFailedGroupIsRecorded() throws Exception {
        // Clears rows left by the other test, since both tests share the session.
        ctx.clearBatch();
        SqlStatement items = SqlStatement.parse("INSERT INTO items (id, name) VALUES (?, ?)");
        DbCursor cursor = ctx.createCursor(new SqlCommand(items, 0));
        // groups: rows 0-2, rows 3-4 (the long name fills the group and fails it), rows 5-6
        String[] names = {"a", "b", "c", "d", "far too long a name", "f", "g"};
        for (int i = 0; i < names.length; i++) add(items, cursor, i + 1, names[i]);
        // All seven rows wait until executeBatch.
        assertEquals(7, ctx.getPendingRowCount());

        // Row 3 ("d") is valid but shares a group with the long name, so it also gets 0 and
        // neither row is stored.
        assertArrayEquals(new int[] {1, 1, 1, 0, 0, 1, 1}, ctx.executeBatch());
        // Row statuses and errors are indexed from 0 in the order the rows were added.
        assertEquals(1, ctx.getRowStatus(2));
        assertEquals(0, ctx.getRowStatus(3));
        assertNull(ctx.getRowError(6));
        Exception error = ctx.getRowError(4);
        assertTrue(error.getMessage().toLowerCase().contains("too long"), error.getMessage());
        List<String> stored = new ArrayList<>();
        // The filter id < 10 leaves out ids 10 and 11, which the other test may already have
        // stored.
        try (Connection c = server.openDatabase(); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT id, name FROM `default`.items WHERE id < 10 ORDER BY id")) {
            while (rs.next()) stored.add(rs.getInt(1) + ":" + rs.getString(2));
        }
        assertEquals(List.of("1:a", "2:b", "3:c", "6:f", "7:g"), stored);
    }

    @Test
    void rowsOfTwoStatementsKeepTheirOwnStatus() throws Exception {
        ctx.clearBatch();
        // columns listed in another order than the table's
        SqlStatement items = SqlStatement.parse("INSERT INTO items (name, id) VALUES (?, ?)");
        SqlStatement notes = SqlStatement.parse("INSERT INTO notes (id, text) VALUES (?, ?)");
        DbCursor itemsCursor = ctx.createCursor(new SqlCommand(items, 0));
        DbCursor notesCursor = ctx.createCursor(new SqlCommand(notes, 0));
        add(items, itemsCursor, "x", 10);
        add(items, itemsCursor, "y", 11);
        // The note is longer than VARCHAR(10), so this row fails; the items rows still get 1, so
        // it was not sent in their group.
        add(notes, notesCursor, 12, "far too long a note");

        // The items rows succeed even though their columns are listed name first.
        assertArrayEquals(new int[] {1, 1, 0}, ctx.executeBatch());
        assertEquals(1, ctx.getRowStatus(0));
        assertNull(ctx.getRowError(1));
        assertEquals(0, ctx.getRowStatus(2));
    }
}
