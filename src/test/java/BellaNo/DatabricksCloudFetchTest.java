/*
 * Loads 251 rows into the local server, reads them back through a session with cloud fetch on, and
 * checks row 250's typed values, the null row and a zoned timestamp. readBack runs the same check
 * once for each protocol mode of the server. A second test reads one timestamp with and without
 * cloud fetch while the default zone is Asia/Tokyo, and compares the two.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.TimeZone;
import org.junit.jupiter.api.Test;

/** Cloud fetch, rows sent as Arrow streams inline and as LZ4-framed files behind links. */
class DatabricksCloudFetchTest {
    @Test
    void arrowBatchesAndLinksReadBackAsTypedRows() throws Exception {
        // direct results in one reply, and (older protocol) polling with FetchResults pages of 120 rows
        readBack(false);
        readBack(true);
    }

    /**
     * A new server on each call keeps the big tables of the two protocol runs apart.
     */
    static void readBack(boolean hive) throws Exception {
        DatabricksServer server = new DatabricksServer(0, "dapi-test", hive);
        try {
            try (Connection c = server.openDatabase(); Statement st = c.createStatement()) {
                st.execute("CREATE TABLE `default`.big (id INT, price DECIMAL(10,2), name VARCHAR(20), ok BOOLEAN, d DATE, ts TIMESTAMP, b VARBINARY(4))");
                for (int x = 1; x <= 250; x++) {
                    // Row x gets price x / 4.0, name "n" + x, ok when x is even, the base date
                    // plus x days, the base timestamp plus x hours, and the two bytes CAFE.
                    st.execute("INSERT INTO `default`.big VALUES (" + x + ", " + x + " / 4.0, 'n" + x + "', " + (x % 2 == 0) + ", DATE '2024-01-01' + "
                            + x + ", TIMESTAMP '2024-01-02 03:04:05' + " + x + " * INTERVAL '1' HOUR, X'CAFE')");
                }
                // Every column but id is NULL, and id 251 sorts last, so this row checks null
                // reads.
                st.execute("INSERT INTO `default`.big VALUES (251, NULL, NULL, NULL, NULL, NULL, NULL)");
            }
            // The server's cloud-fetch row count is set to 100, below the 251 rows the query
            // returns.
            server.setCloudFetchRows(100);
            // zoned Arrow timestamps are read in their zone: ServerTimeZone does not move them
            DatabricksDataContext ctx = DatabricksSessionTest.open(server, "UseCloudFetch", "true", "ServerTimeZone", "Asia/Tokyo", "FetchSize", "120");
            DbResultSet rs = DatabricksQueryTest.query(ctx, "SELECT id, price, name, ok, d, ts, b FROM big ORDER BY id");
            // Setting ServerTimeZone wraps the result in TimeZoneResultSet.
            assertTrue(rs instanceof TimeZoneResultSet);
            int rows = 0;
            while (rs.next()) {
                rows++;
                assertEquals(rows, rs.getObject(0));
                if (rows == 250) {
                    // 250 / 4.0 = 62.5, held as 62.50 by DECIMAL(10,2); 250 is even, so ok is
                    // true.
                    assertEquals(new BigDecimal("62.50"), rs.getObject(1));
                    assertEquals("n250", rs.getObject(2));
                    assertEquals(Boolean.TRUE, rs.getObject(3));
                    assertEquals(Date.valueOf("2024-09-07"), rs.getObject(4));
                    // 250 hours is 10 days and 10 hours, so 03:04:05 becomes 13:04:05 ten days
                    // later, read as UTC in spite of the Tokyo setting.
                    assertEquals(Timestamp.from(Instant.parse("2024-01-12T13:04:05Z")), rs.getObject(5));
                    assertArrayEquals(new byte[] {(byte) 0xCA, (byte) 0xFE}, (byte[]) rs.getObject(6));
                }
            }
            assertEquals(251, rows);
            // After the loop, columns 1 to 6 are expected to read null, as they are in row 251.
            for (int i = 1; i < 7; i++) assertNull(rs.getObject(i));

            rs = DatabricksQueryTest.query(ctx, "SELECT id, ts FROM big WHERE id = 1");
            assertTrue(rs.next());
            // Row 1 is one hour after the base time, again read as UTC.
            assertEquals(Timestamp.from(Instant.parse("2024-01-02T04:04:05Z")), rs.getObject(1));
            assertFalse(rs.next());
            ctx.disconnect();
        } finally {
            server.stop();
        }
    }

    /** Outside UTC, cloud fetch gives the timestamps the rows without it give. */
    @Test
    void timestampsAgreeOutsideUtc() throws Exception {
        DatabricksServer server = new DatabricksServer(0, "dapi-test", false);
        TimeZone zone = TimeZone.getDefault();
        // Changes the zone for the whole JVM; finally puts it back so later tests run in the old
        // zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            try (Connection c = server.openDatabase(); Statement st = c.createStatement()) {
                st.execute("CREATE TABLE `default`.big (id INT, ts TIMESTAMP)");
                // The half second checks that the fraction agrees as well.
                st.execute("INSERT INTO `default`.big VALUES (1, TIMESTAMP '2024-03-30 22:32:30.5')");
            }
            Object[] ts = new Object[2];
            for (int i = 0; i < 2; i++) {
                // i = 0 reads without cloud fetch and i = 1 reads with it, so the two results can
                // be compared.
                DatabricksDataContext ctx = DatabricksSessionTest.open(server, "UseCloudFetch", String.valueOf(i == 1));
                DbResultSet rs = DatabricksQueryTest.query(ctx, "SELECT id, ts FROM big WHERE id = 1");
                assertTrue(rs.next());
                ts[i] = rs.getObject(1);
                ctx.disconnect();
            }
            assertEquals(ts[0], ts[1]);
        } finally {
            TimeZone.setDefault(zone);
            server.stop();
        }
    }
}
