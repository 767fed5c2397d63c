/*
 * Runs TeradataDialect against PostgreSQL through a subclass. The subclass checks the driver
 * Teradata would load, swaps in the PostgreSQL driver, and records every command text given to
 * createCursor. One test upserts through a temporary table with MERGE and checks the merged rows.
 * The other checks the ALTER text emitted for column changes, which PostgreSQL may reject after it
 * is recorded.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Teradata upsert through a temporary table, and column changes, run on PostgreSQL. */
class DialectsTeradataTest {

    /** Teradata's own driver can't be had: the connection goes to PostgreSQL's. */
    static class OnPostgres extends TeradataDialect {
        /**
         * Every command text in order; the tests read the last entry as the statement just issued.
         */
        final List<String> sql = new ArrayList<>();

        OnPostgres() {
            super(DialectsTypesTest.postgres());
        }

        @Override
        protected DriverLoader loadDriver(String provider, String url, HashMap<String, String> props) throws Exception {
            // The parent still picks the driver, and it must end in .TeradataDriver before the
            // swap.
            assertTrue(super.loadDriver(provider, url, props).getDriverClassName().endsWith(".TeradataDriver"));
            return DriverLoader.forDriverClass("org.postgresql.Driver");
        }

        @Override
        public DbCursor createCursor(SqlCommand command) throws Exception {
            // Recorded before the cursor is built, so a statement the database rejects is still
            // captured.
            sql.add(command.getText());
            return super.createCursor(command);
        }
    }

    @Test
    void upsertThroughTempTableLeavesMergedRows() throws Exception {
        OnPostgres td = new OnPostgres();
        td.connect();
        try (Statement st = td.getConnection().createStatement()) {
            // Drops leftovers from earlier runs so the rows below are the only ones present.
            st.execute("DROP TABLE IF EXISTS td_dest");
            st.execute("CREATE TABLE td_dest (id INTEGER PRIMARY KEY, name VARCHAR(20))");
            st.execute("INSERT INTO td_dest VALUES (1, 'old'), (2, 'keep')");
            WriteOptions options = new WriteOptions();
            options.keyMode = 1;
            options.keyColumns = new String[] { "id" };
            // The quoted temp name comes back with its quotes stripped.
            TableName tmp = td.createTempTable(new TableName(null, null, "td_dest"), new TableName(null, null, "\"td_tmp\""), true, options);
            assertEquals("td_tmp", tmp.getName());
            // Rows are staged straight into the temp table: id 1 overlaps the destination and id 3
            // is new.
            st.execute("INSERT INTO td_tmp VALUES (1, 'new'), (3, 'added')");
            td.mergeTempTable(tmp, new TableName(null, null, "td_dest"), options);
            // Compared exactly, including the double space after USING. The MERGE updates the
            // non-key columns on matching ids and inserts the rest.
            assertEquals("MERGE INTO \"td_dest\" AS D USING  \"td_tmp\" AS S ON (D.\"id\"=S.\"id\") WHEN MATCHED THEN UPDATE SET "
                    + "\"name\"=S.\"name\" WHEN NOT MATCHED THEN INSERT (\"id\", \"name\") VALUES (S.\"id\", S.\"name\")",
                    td.sql.get(td.sql.size() - 1));
            List<String> rows = new ArrayList<>();
            try (ResultSet rs = st.executeQuery("SELECT id, name FROM td_dest ORDER BY id")) {
                while (rs.next()) rows.add(rs.getInt(1) + "=" + rs.getString(2));
            }
            // id 1 is updated, 2 is untouched and 3 is inserted.
            assertEquals(List.of("1=new", "2=keep", "3=added"), rows);
        }
        td.close();
    }

    @Test
    void alterColumnScalesSizesAndNeverNarrowsDecimal() throws Exception {
        OnPostgres td = new OnPostgres();
        td.connect();
        // The cast exposes alterColumn on the modifier the dialect builds.
        TeradataDialect.ColumnTypeChanger changer = (TeradataDialect.ColumnTypeChanger) td.createColumnModifier();
        TableName t = new TableName(null, null, "td_alter");
        try (Statement st = td.getConnection().createStatement()) {
            st.execute("DROP TABLE IF EXISTS td_alter");
            st.execute("CREATE TABLE td_alter (name VARCHAR(20), price DECIMAL(18,4))");
        }
        try {
            // A requested VARCHAR(30) with 2 as the last argument is emitted as VARCHAR(60).
            changer.alterColumn(t, column("name", Types.VARCHAR, 20, 0), column("name", Types.VARCHAR, 30, 0), 2);
        } catch (Exception expected) {
            // PostgreSQL has no column change through ADD; the text is what Teradata runs.
        }
        assertEquals("ALTER TABLE td_alter ADD name VARCHAR(60)", td.sql.get(td.sql.size() - 1));
        try {
            // Asking for DECIMAL(10,2) on a DECIMAL(18,4) column still emits DECIMAL(18,4), so
            // precision and scale are never reduced.
            changer.alterColumn(t, column("price", Types.DECIMAL, 18, 4), column("price", Types.DECIMAL, 10, 2), 1);
        } catch (Exception expected) {
        }
        assertEquals("ALTER TABLE td_alter ADD price DECIMAL(18,4)", td.sql.get(td.sql.size() - 1));
        td.close();
    }

    /**
     * Builds a descriptor for td_alter with the given name, type and scale; the size fills both
     * size slots and all other fields are fixed.
     */
    private static ColumnDescriptor column(String name, int type, int size, int scale) {
        return new ColumnDescriptor(1, null, null, "td_alter", name, type, size, size, scale, 10, false, true, false, true,
                false, false, false, null, null, null);
    }
}
