/*
 * Connects each dialect to in-memory SQLite and checks the options and names its hooks set. It
 * also checks that BaseDialect enforces the keyword list and the read-only flag when cursors are
 * created. The two static helpers build the SQLite connection info and wrap parsed SQL in a
 * command, and other dialect tests use them too.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Each dialect's options and names as the base reads them after connecting. */
class DialectsOptionsTest {

    /**
     * ":memory:" gives each connection its own empty database.
     */
    static ConnectionInfo sqlite() {
        ConnectionInfo info = new ConnectionInfo();
        info.setProperty("Driver", "org.sqlite.JDBC");
        info.setProperty("URL", "jdbc:sqlite::memory:");
        return info;
    }

    static SqlCommand command(String sql) {
        return new SqlCommand(SqlStatement.parse(sql), 1);
    }

    @Test
    void hooksSetTheOptionsTheBaseReads() throws Exception {
        ApacheKafkaDialect kafka = new ApacheKafkaDialect(sqlite());
        kafka.connect();
        assertTrue(kafka.getOptions().supportsAlter);
        // Kafka appends ALTER as the last keyword, which matches its supportsAlter flag.
        assertEquals("ALTER", kafka.getOptions().keywords[kafka.getOptions().keywords.length - 1]);
        assertEquals("ApacheKafka", kafka.getDriverName());
        kafka.close();

        DynamicsCrmDialect crm = new DynamicsCrmDialect(sqlite());
        crm.connect();
        assertTrue(crm.getOptions().typeInfoCached && crm.getOptions().caseSensitive);
        crm.close();

        Dynamics365Dialect d365 = new Dynamics365Dialect(sqlite());
        d365.connect();
        assertTrue(d365.getOptions().enabled);
        assertEquals("Dynamics365", d365.getDriverName());
        d365.close();

        // Avro and Sybase are checked without connecting; Sybase is built from the settings form
        // of the info.
        assertTrue(new AvroConnection(sqlite()).getOptions().dialectOption);
        assertEquals("Sybase", new SybaseDialect(sqlite().toSettings()).getDialectName());

        // CSV runs only its keywords: INSERT passes the check, SELECT is refused before it runs.
        CsvDialect csv = new CsvDialect(sqlite().toSettings());
        csv.connect();
        List<String> keywords = Arrays.asList(csv.getOptions().keywords);
        assertTrue(keywords.contains("BULKINSERT"));
        assertFalse(csv.supports("SELECT"));
        assertThrows(SQLException.class, () -> csv.createCursor(command("SELECT 1")));
        csv.createCursor(command("INSERT INTO t VALUES (1)")).close();
        csv.close();
    }

    @Test
    void readOnlyOptionsRefuseWrites() throws Exception {
        BaseDialect source = new BaseDialect(sqlite());
        source.connect();
        // readOnly set after connecting still applies to later cursors: a write is refused while a
        // SELECT runs.
        source.getOptions().readOnly = true;
        assertThrows(SQLException.class, () -> source.createCursor(command("CREATE TABLE t (a INT)")));
        DbCursor cursor = source.createCursor(command("SELECT 1 AS one"));
        DbResultSet rows = source.executeCursor(cursor, new ExecutionOptions(), 0);
        assertTrue(rows.next());
        assertEquals(1, rows.getValue(0, java.sql.Types.INTEGER));
        rows.close();
        cursor.close();
        source.close();
    }
}
