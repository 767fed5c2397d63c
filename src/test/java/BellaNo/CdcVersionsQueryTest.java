/*
 * Checks the Flashback versions query text built for an SCN range, with and without the operation
 * column. The bookkeeping prefix is not written out: it is taken from a query built once, so the
 * expectations follow whatever prefix the builder writes.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CdcVersionsQueryTest {
    /** The prefix of the bookkeeping columns, as the code writes it: read off the check column's alias. */
    static final String SYNC = build(false, new ColumnDescriptor("ID", "ID"))
            .replaceFirst("(?s)^SELECT versions_startscn AS \"(_\\w+?_)checkcolumn\".*", "$1");

    /** The text with each ~ standing for the bookkeeping columns' prefix. */
    static String sync(String text) {
        return text.replace("~", SYNC);
    }

    static final String START = "FROM_TZ(TO_TIMESTAMP(TO_CHAR(versions_starttime, 'yyyy-mm-dd\"T\"HH24:MI:SS'),"
            + " 'yyyy-mm-dd\"T\"HH24:MI:SS'), 'GMT') AS \"~start\"";
    /**
     * Keeps open non-deleted versions and every delete, limited to start SCNs after the range
     * start of 100; the upper bound appears only in the VERSIONS clause.
     */
    static final String WHERE = " where  ((versions_endscn IS NULL AND versions_xid IS NOT NULL AND versions_operation != 'D') or "
            + " (versions_operation = 'D'))  AND versions_startscn > 100";

    /**
     * The second constructor flag is false throughout; the first asks for the operation column.
     */
    static String build(boolean operation, ColumnDescriptor... columns) {
        return new OracleVersionsQuery(new Context(), operation, false)
                .buildQuery(new SelectBase.SelectRange("HR.EMP", 100, 200), columns);
    }

    @Test
    void rowVersionsBetweenTwoScns() {
        assertEquals(sync("SELECT versions_startscn AS \"~checkcolumn\", \"ID\", \"NAME\", CASE versions_operation"
                + " when 'D' THEN 0 ELSE 1 END AS \"~active\", versions_operation AS \"~operation\", "
                + START + " FROM HR.EMP VERSIONS BETWEEN SCN 100 AND 200" + WHERE),
                build(true, new ColumnDescriptor("ID", "ID"), new ColumnDescriptor("NAME", "NAME")));
        // Without the operation flag, the operation alias is absent but the start column remains.
        assertEquals(sync("SELECT versions_startscn AS \"~checkcolumn\", \"ID\", CASE versions_operation"
                + " when 'D' THEN 0 ELSE 1 END AS \"~active\", " + START
                + " FROM HR.EMP VERSIONS BETWEEN SCN 100 AND 200" + WHERE), build(false, new ColumnDescriptor("ID", "ID")));
    }
}
