/*
 * Builds a versions query and removes the clause that the embedded H2 database cannot run. It then
 * executes the query through a cursor and checks how the returned result set lays out the change
 * columns and their values. The four seeded rows exercise the query's filter: only the open update
 * of key 2 and the delete of key 3 come back. The other two rows are dropped, one for an end SCN
 * and one for a start below the range.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import org.junit.jupiter.api.Test;

/**
 * A Flashback versions query as OracleVersionsQuery builds it, run on an embedded database in
 * Oracle mode over a table shaped like the versions rows (the VERSIONS BETWEEN clause, which only
 * Oracle knows, is taken out), read back through CdcColumnMapper.
 */
public class CdcColumnMapperTest {

    /** Oracle's FROM_TZ for the embedded database. */
    public static OffsetDateTime fromTz(LocalDateTime time, String zone) {
        // Reads the local time in the named zone and keeps that zone's offset; with the 'GMT' zone
        // the query passes, 15:30:07 becomes 15:30:07 at offset zero, the value asserted for the
        // start column.
        return time.atZone(ZoneId.of(zone)).toOffsetDateTime();
    }

    @Test
    void versionRowsCarryTheChangeColumns() throws Exception {
        ConnectionInfo info = new ConnectionInfo();
        info.setProperty("URL", "jdbc:h2:mem:cdcmapper;MODE=Oracle");
        BaseDialect db = new BaseDialect(info);
        db.connect();
        try (Statement s = db.getConnection().createStatement()) {
            // Registers the static fromTz method under the SQL name FROM_TZ, so that H2 can
            // evaluate the start-time expression the builder emits.
            s.execute("CREATE ALIAS FROM_TZ FOR \"BellaNo.CdcColumnMapperTest.fromTz\"");
            // The table carries the pseudo-columns that the versions query reads as ordinary
            // columns, followed by the data columns ID and NAME.
            s.execute("CREATE TABLE EMP (VERSIONS_STARTSCN BIGINT, VERSIONS_ENDSCN BIGINT, VERSIONS_XID VARCHAR(16),"
                    + " VERSIONS_OPERATION CHAR(1), VERSIONS_STARTTIME TIMESTAMP, ID INT, NAME VARCHAR(20))");
            // Start SCN 90 is below the range start of 100; the second row has an end SCN and is
            // not a delete; the third is the open update of key 2; the fourth is a delete of key
            // 3.
            s.execute("INSERT INTO EMP VALUES (90, NULL, 'x1', 'I', TIMESTAMP '2026-03-04 09:00:00', 1, 'old'),"
                    + " (120, 150, 'x2', 'I', TIMESTAMP '2026-03-04 10:00:00', 2, 'gone'),"
                    + " (150, NULL, 'x3', 'U', TIMESTAMP '2026-03-04 15:30:07', 2, 'kept'),"
                    + " (160, NULL, 'x4', 'D', TIMESTAMP '2026-03-04 16:00:00', 3, 'dropped')");

            OracleVersionsQuery query = new OracleVersionsQuery(db, true, false);
            // The range runs from 100 to 200; removing the VERSIONS BETWEEN text leaves a plain
            // SELECT over EMP that keeps the filter on versions_startscn > 100.
            String sql = query.buildQuery(new SelectBase.SelectRange("EMP", 100, 200),
                    new ColumnDescriptor[] { new ColumnDescriptor("ID", "ID"), new ColumnDescriptor("NAME", "NAME") })
                    .replace(" VERSIONS BETWEEN SCN 100 AND 200", "");
            DbCursor cursor = db.createCursor(new SqlCommand(new SqlStatement(sql, null, QueryType.SELECT), 1));
            // The result set comes from the query object, which supplies the column layout checked
            // next.
            DbResultSet rows = query.executeQuery(cursor, new ExecuteOptions());

            ColumnDescriptor[] columns = rows.getColumns();
            String[] names = new String[columns.length];
            for (int i = 0; i < columns.length; i++) names[i] = columns[i].getName();
            // Column order is the check column, ID, NAME, then active, operation, start, end and
            // version; reads below count from zero, so index 1 is ID and index 7 is version.
            assertArrayEquals(CdcVersionsQueryTest.sync("~checkcolumn ID NAME ~active ~operation ~start ~end ~version")
                    .split(" "), names);

            // Key 2's update reports active 1 because its operation is not D, a start time at
            // offset zero, no end value, and a version equal to its start SCN of 150.
            assertTrue(rows.next());
            assertEquals(2, ((Number) rows.getObject(1)).intValue());
            assertEquals("kept", rows.getObject(2));
            assertEquals(1, ((Number) rows.getObject(3)).intValue());
            assertEquals("U", rows.getObject(4));
            assertEquals(OffsetDateTime.of(2026, 3, 4, 15, 30, 7, 0, ZoneOffset.UTC), rows.getObject(5));
            assertNull(rows.getObject(6));
            assertTrue(rows.isNullAt(6));
            assertEquals(150L, ((Number) rows.getObject(7)).longValue());
            assertFalse(rows.isNullAt(7));

            // Key 3's delete reports active 0, and getValue with a BIGINT type gives the version
            // 160, which is its start SCN.
            assertTrue(rows.next());
            assertEquals(3, ((Number) rows.getObject(1)).intValue());
            assertEquals(0, ((Number) rows.getObject(3)).intValue());
            assertEquals("D", rows.getObject(4));
            assertEquals(160L, ((Number) rows.getValue(7, java.sql.Types.BIGINT)).longValue());
            // Only two rows pass the filter, after which the set reports end of data.
            assertFalse(rows.next());
            assertTrue(rows.isEof());
            rows.close();
            cursor.close();
        } finally {
            db.close();
        }
    }
}
