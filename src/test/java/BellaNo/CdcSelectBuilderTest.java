/*
 * Checks the full change-stream SELECT that the select builder writes over mined log rows, with
 * active, start and operation columns, and a minimal form without the operation column. The owner
 * name O'B checks that single quotes in names are doubled inside string literals.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class CdcSelectBuilderTest {

    @Test
    void changeStreamWithActiveStartAndOperation() throws Exception {
        // AT has a time-zone timestamp source type, so its mined text is converted with
        // TO_TIMESTAMP_TZ and a format that carries the offset.
        ColumnDescriptor at = new ColumnDescriptor(2, null, "O'B", "T", null, "AT", "AT", Types.TIMESTAMP, 0, 13, 6, 0, false,
                true, false, true, false, false, false, null, null, List.of("SystemDataType", "TIMESTAMP(6) WITH TIME ZONE"));
        // With the first flag set, the operation column is added, and with the final argument
        // true, plain column names such as ID are quoted.
        String sql = new CdcSelectBuilder(new Context(), true, false).buildSelectSql("O'B", "T",
                new ArrayList<>(List.of("ID", "AT")), null, new ColumnDescriptor[] { at }, true);

        // Owner O'B appears as O''B inside the literal column path.
        String id = "'\"O''B\".\"T\".\"ID\"') ";
        String tz = "'\"O''B\".\"T\".\"AT\"') , 'YYYY-MM-DD HH24:MI:SS.FF TZH:TZM')";
        assertEquals(CdcVersionsQueryTest.sync("SELECT SCN, \"ID\", \"AT\" ,\"~active\", \"~start\" ,\"~operation\""
                + " FROM (SELECT SCN, CASE WHEN OPERATION = 'DELETE' THEN 0 ELSE 1 END AS \"~active\", CASE OPERATION"
                + " WHEN 'DELETE' THEN 'D' WHEN 'INSERT' THEN 'I' WHEN 'UPDATE' THEN 'U' END AS \"~operation\","
                + " SEQUENCE#, FROM_TZ(TO_TIMESTAMP(TO_CHAR(COMMIT_TIMESTAMP, 'yyyy-mm-dd\"T\"HH24:MI:SS'),"
                + " 'yyyy-mm-dd\"T\"HH24:MI:SS'), 'GMT') AS \"~start\", CASE WHEN OPERATION = 'DELETE' THEN"
                + " DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, " + id + "ELSE DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, " + id
                + "END AS \"ID\", CASE WHEN OPERATION = 'DELETE' THEN TO_TIMESTAMP_TZ(DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, " + tz
                + "ELSE TO_TIMESTAMP_TZ(DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, " + tz + "END AS \"AT\" FROM V$LOGMNR_CONTENTS"
                + " WHERE SEG_OWNER = 'O''B' AND SEG_NAME = 'T' AND OPERATION IN ('DELETE','INSERT','UPDATE') AND SCN > ?)"), sql);

        // With the first flag false, null metadata and a final argument of false, the query has no
        // operation column and ID stays unquoted.
        String plain = new CdcSelectBuilder(new Context(), false, false).buildSelectSql("O'B", "T",
                new ArrayList<>(List.of("ID")), null, null, false);
        assertFalse(plain.contains(CdcVersionsQueryTest.sync("~operation")), plain);
        assertTrue(plain.startsWith(CdcVersionsQueryTest.sync("SELECT SCN, ID ,\"~active\", \"~start\" FROM (")), plain);
    }
}
