package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CdcVersionsQueryTest {
    static final String START = "FROM_TZ(TO_TIMESTAMP(TO_CHAR(versions_starttime, 'yyyy-mm-dd\"T\"HH24:MI:SS'),"
            + " 'yyyy-mm-dd\"T\"HH24:MI:SS'), 'GMT') AS \"_cdatasync_start\"";
    static final String WHERE = " where  ((versions_endscn IS NULL AND versions_xid IS NOT NULL AND versions_operation != 'D') or "
            + " (versions_operation = 'D'))  AND versions_startscn > 100";

    static String build(boolean operation, ColumnDescriptor... columns) {
        return new OracleVersionsQuery(new Context(), operation, false)
                .buildQuery(new SelectBase.SelectRange("HR.EMP", 100, 200), columns);
    }

    @Test
    void rowVersionsBetweenTwoScns() {
        assertEquals("SELECT versions_startscn AS \"_cdatasync_checkcolumn\", \"ID\", \"NAME\", CASE versions_operation"
                + " when 'D' THEN 0 ELSE 1 END AS \"_cdatasync_active\", versions_operation AS \"_cdatasync_operation\", "
                + START + " FROM HR.EMP VERSIONS BETWEEN SCN 100 AND 200" + WHERE,
                build(true, new ColumnDescriptor("ID", "ID"), new ColumnDescriptor("NAME", "NAME")));
        assertEquals("SELECT versions_startscn AS \"_cdatasync_checkcolumn\", \"ID\", CASE versions_operation"
                + " when 'D' THEN 0 ELSE 1 END AS \"_cdatasync_active\", " + START
                + " FROM HR.EMP VERSIONS BETWEEN SCN 100 AND 200" + WHERE, build(false, new ColumnDescriptor("ID", "ID")));
    }
}
