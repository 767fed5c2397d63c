/*
 * Checks the SQL that the LogMiner query builder produces for a table and its keys, and how its
 * executeQuery binds option values to parameter markers. In the expected text, each mined column
 * takes undo values for deletes and redo values otherwise. The changes are then right-joined to
 * the latest change per key, which is picked by row number over SCN and sequence, both descending.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class CdcLogMinerQueryBuilderTest {
    /**
     * Shared tail of both inner selects: rows of the one segment, only DML operations, and an SCN
     * after a bound parameter.
     */
    static final String FILTER = " FROM V$LOGMNR_CONTENTS WHERE SEG_OWNER = 'HR' AND SEG_NAME = 'EMP'"
            + " AND OPERATION IN ('DELETE','INSERT','UPDATE') AND SCN > ?";

    /**
     * The expected CASE for one column with no conversion: deleted rows take the value from the
     * undo data, other rows from the redo data, aliased with the quoted column name.
     */
    static String mined(String col) {
        String path = "'\"HR\".\"EMP\".\"" + col + "\"') ";
        return "CASE WHEN OPERATION = 'DELETE' THEN DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, " + path
                + "ELSE DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, " + path + "END AS \"" + col + "\"";
    }

    /**
     * A key entry on HR.EMP; the key sequence 1 and the name PK are the same for every call.
     */
    static PrimaryKeyInfo key(String name) {
        return new PrimaryKeyInfo((short) 1, "PK", null, "HR", "EMP", name, null);
    }

    /**
     * Column metadata for HR.EMP; a non-null system type goes into the trailing name/value list,
     * and null leaves that list out.
     */
    static ColumnDescriptor column(String name, int type, String systemType) {
        return new ColumnDescriptor(1, null, "HR", "EMP", null, name, name, type, 0, 11, 6, 0, false, true, false, true,
                false, false, false, null, null, systemType == null ? null : List.of("SystemDataType", systemType));
    }

    @Test
    void latestChangePerKeyAfterScn() throws Exception {
        // ID has a NUMBER source type and HIRED a TIMESTAMP(6) one, so only HIRED gets a
        // conversion wrapper in the expected text.
        ColumnDescriptor[] meta = { column("ID", Types.INTEGER, "NUMBER"), column("HIRED", Types.TIMESTAMP, "TIMESTAMP(6)") };
        String sql = new CdcLogMinerQueryBuilder(new Context()).buildQuery("HR", "EMP",
                new ArrayList<>(List.of("ID", "HIRED")), new PrimaryKeyInfo[] { key("ID") }, meta, true);

        // HIRED is read through TO_TIMESTAMP with a format that includes fractional seconds.
        String hired = "'\"HR\".\"EMP\".\"HIRED\"') , 'YYYY-MM-DD HH24:MI:SS.FF')";
        assertEquals(CdcVersionsQueryTest.sync("SELECT SCN, ~deleted, \"ID\", \"HIRED\" FROM (SELECT SCN, CASE WHEN OPERATION = 'DELETE'"
                + " THEN 1 ELSE 0 END AS ~deleted, SEQUENCE#, " + mined("ID")
                + ", CASE WHEN OPERATION = 'DELETE' THEN TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, " + hired
                + "ELSE TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, " + hired + "END AS \"HIRED\"" + FILTER
                + ") subQuery1 RIGHT JOIN (SELECT SCN AS LAST_SCN, SEQUENCE# AS LAST_SEQUENCE FROM (SELECT SCN, SEQUENCE#,"
                + " ROW_NUMBER() OVER(PARTITION BY \"ID\" ORDER BY SCN desc, SEQUENCE# desc) AS _INDEX FROM (SELECT SCN,"
                + " SEQUENCE#, " + mined("ID") + FILTER + ")) WHERE _INDEX = 1) subQuery2 ON subQuery1.SCN  ="
                + " subQuery2.LAST_SCN AND subQuery1.SEQUENCE# = subQuery2.LAST_SEQUENCE"), sql);
    }

    @Test
    void severalKeysPartitionTogether() throws Exception {
        String sql = new CdcLogMinerQueryBuilder(new Context()).buildQuery("HR", "EMP",
                new ArrayList<>(List.of("ID", "REGION", "NAME")), new PrimaryKeyInfo[] { key("ID"), key("REGION") },
                new ColumnDescriptor[0], true);
        // Both key columns go into one partition, separated by a comma with no space.
        assertTrue(sql.contains("PARTITION BY \"ID\",\"REGION\" ORDER BY SCN desc"), sql);
        // The inner key select mines only the key columns, in key order, and leaves NAME out.
        assertTrue(sql.contains("SEQUENCE#, " + mined("ID") + ", " + mined("REGION") + FILTER + ")) WHERE _INDEX = 1"), sql);
        // There is one marker per inner select, so a run binds an SCN value twice.
        assertEquals(2, sql.chars().filter(c -> c == '?').count());
    }

    @Test
    void dateColumnOfUnknownKindIsMinedAsText() throws Exception {
        // A TIMESTAMP column whose source type is not told: no conversion, but a whole CASE.
        String sql = new CdcLogMinerQueryBuilder(new Context()).buildQuery("HR", "EMP", new ArrayList<>(List.of("NOTE")),
                new PrimaryKeyInfo[] { key("NOTE") }, new ColumnDescriptor[] { column("NOTE", Types.TIMESTAMP, null) }, true);
        // Splitting on the plain CASE counts its occurrences; there are two because NOTE is both a
        // change column and the key.
        assertEquals(2, sql.split(java.util.regex.Pattern.quote(mined("NOTE")), -1).length - 1, sql);
    }

    @Test
    void markersTakeTheOptionValuesInOrder() throws Exception {
        // An in-memory SQLite database is enough here, since only the binding of option values is
        // under test.
        BaseDialect db = WritersDb.open("jdbc:sqlite::memory:");
        ExecuteOptions options = new ExecuteOptions();
        // Two values share the name SCN and fill the markers in the order added, 5 then 9, so 7 >
        // 5 and 7 < 9 both hold and a row comes back.
        options.add(new NamedValue("SCN", 5));
        options.add(new NamedValue("SCN", 9));
        DbCursor cursor = db.createCursor(DialectsOptionsTest.command("SELECT 7 AS SCN WHERE 7 > ? AND 7 < ?"));
        assertTrue(new CdcLogMinerQueryBuilder(db).executeQuery(cursor, options).next());
        db.close();
    }

    @Test
    void markersInQuotesAreText() throws Exception {
        // Runs the same check on the in-memory database and on a PostgreSQL server.
        for (String url : new String[] { "jdbc:sqlite::memory:", "jdbc:postgresql://127.0.0.1:5432/dialects?user=dialects&password=dialects" }) {
            BaseDialect db = WritersDb.open(url);
            ExecuteOptions options = new ExecuteOptions();
            options.add(new NamedValue("@lo", 202));
            // The ? inside the quoted literal and the quoted "@lo" alias are text; only the bare
            // @lo takes the option value 202, so 300 > 202 holds.
            DbCursor cursor = db.createCursor(DialectsOptionsTest.command("SELECT 'why?' AS \"@lo\" WHERE 'x' <> 'why?' AND 300 > @lo"));
            DbResultSet rows = new CdcLogMinerQueryBuilder(db).executeQuery(cursor, options);
            assertTrue(rows.next(), url);
            // The literal comes back unchanged, which shows that its ? was not bound.
            assertEquals("why?", rows.getValue(0, Types.VARCHAR));
            db.close();
        }
    }
}
