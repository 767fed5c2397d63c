/*
 * Runs DDL and DML through the session's execute path against the local server and checks the
 * stored rows with direct JDBC. One test walks a sequence of steps: create with a primary key,
 * insert, a refused duplicate, insert from select, update by a three-part name, delete, view,
 * drop, and a catalog switch. Each step relies on the rows the earlier steps left.
 */
package BellaNo;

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

/** DML and DDL through execute, rendered as Spark SQL and run by the stand-in. */
class DatabricksDmlTest {
    static DatabricksServer server;
    static DatabricksDataContext ctx;

    @BeforeAll
    static void start() throws Exception {
        server = new DatabricksServer(0, "dapi-test", false);
        ctx = DatabricksSessionTest.open(server);
    }

    @AfterAll
    static void stop() throws Exception {
        ctx.disconnect();
        server.stop();
    }

    /**
     * Creates a cursor for the statement and executes it with no parameters.
     */
    static DbResultSet run(SqlStatement statement) throws Exception {
        DbCursor cursor = ctx.createCursor(new SqlCommand(statement, 0));
        return ctx.execute(cursor, new ExecuteOptions(), 0);
    }

    static int update(String sql) throws Exception {
        // The update count is the number of rows the statement affected, such as 2 for the two-row
        // insert.
        return run(SqlStatement.parse(sql)).getUpdateCount();
    }

    static List<String> rows(String sql) throws Exception {
        List<String> out = new ArrayList<>();
        // Joins the first two columns with a colon, so row (1, 'pen') reads "1:pen".
        try (Connection c = server.openDatabase(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) out.add(rs.getString(1) + ":" + rs.getString(2));
        }
        return out;
    }

    @Test
    void dmlAndDdl() throws Exception {
        run(SqlStatement.parse("CREATE TABLE orders (id INT NOT NULL, item STRING, PRIMARY KEY (id))"));
        assertEquals(2, update("INSERT INTO orders (id, item) VALUES (1, 'pen'), (2, 'ink')"));
        // the key was rendered: the server refuses a second row with id 1
        ColumnException dup = assertThrows(ColumnException.class, () -> update("INSERT INTO orders (id, item) VALUES (1, 'cap')"));
        assertTrue(dup.getMessage().toLowerCase().contains("primary key"), dup.getMessage());

        run(SqlStatement.parse("CREATE TABLE archive (id INT, item STRING)"));
        assertEquals(2, update("INSERT INTO archive (id, item) SELECT id, item FROM orders"));
        // The three-part name `main`.`default`.orders reaches the same table as the bare name.
        assertEquals(1, update("UPDATE `main`.`default`.orders SET item = 'pencil' WHERE id = 1"));
        assertEquals(1, update("DELETE FROM orders WHERE id = 2"));
        assertEquals(List.of("1:pencil"), rows("SELECT id, item FROM `default`.orders ORDER BY id"));
        // archive still holds the rows copied before the update and the delete.
        assertEquals(List.of("1:pen", "2:ink"), rows("SELECT id, item FROM `default`.archive ORDER BY id"));

        run(SqlStatement.parse("CREATE VIEW cheap AS SELECT id, item FROM orders WHERE id < 5"));
        // The view's filter id < 5 passes the one remaining row.
        assertEquals(List.of("1:pencil"), rows("SELECT id, item FROM `default`.cheap"));

        run(SqlStatement.parse("DROP TABLE archive"));
        assertThrows(Exception.class, () -> rows("SELECT id, item FROM `default`.archive"));

        // Switching to catalog main works and its result is closed; an unknown catalog throws
        // ColumnException.
        DbResultSet use = run(new SqlStatement(new UseCatalogStatement(null, "main")));
        use.close();
        assertThrows(ColumnException.class, () -> run(new SqlStatement(new UseCatalogStatement(null, "nowhere"))));
    }
}
