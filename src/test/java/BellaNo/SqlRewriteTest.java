/*
 * Tests three query rewriters and a name mapper. Argument-less NOW calls become CURRENT_TIMESTAMP,
 * and system-table queries are swapped for replacement text. InfoSchemaFilter splits a WHERE
 * clause into a part it can push down and a remainder, with a scope of Full or Partial. NameMapper
 * gives a suffixed target name when two sources map to the same target. Each rewriter is driven
 * directly on parsed statements, and the results are checked by rendering them back to SQL.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlRewriteTest {
    @Test
    void nowBecomesCurrentTimestampKeepingItsAlias() throws Exception {
        // The select list mixes an aliased NOW(), a lower-case call, a call with an argument and a
        // plain column.
        SelectStatement q = (SelectStatement) SqlStatement.parse("SELECT NOW() AS ts, now(), NOW(1), a FROM t").getSelect();
        CurrentTimestampRewriter rw = new CurrentTimestampRewriter();
        ColumnList<SelectItem> items = q.getSelectList();
        for (int i = 0; i < items.size(); i++) {
            PipelineStep step = (PipelineStep) items.get(i);
            // Items are replaced in place only when canRewrite accepts them, so the list keeps its
            // length and order.
            if (rw.canRewrite(step)) items.set(i, (SelectItem) rw.rewrite(step));
        }
        // Both argument-less calls change regardless of case and the alias survives, while NOW(1)
        // and the column stay as written.
        assertEquals("SELECT CURRENT_TIMESTAMP() AS ts, CURRENT_TIMESTAMP(), NOW(1), a FROM t", QueryBuilder.create().render(q));
        // Rewriting an item that does not match returns the very same instance.
        assertSame(items.get(3), rw.rewrite((PipelineStep) items.get(3)));
    }

    @Test
    void systemTableQueriesAreReplaced() {
        // The subclass supplies the replacement text; quoteList turns an array into single-quoted,
        // comma-separated literals.
        SystemTableQueryRewriter rw = new SystemTableQueryRewriter(null) {
            @Override
            protected String replacement(String template) {
                return "SELECT * FROM sys_" + template.substring(19).toLowerCase() + " WHERE s IN (" + quoteList(new String[] {"a", "b"}) + ")";
            }
        };
        // The replacement takes the place of the matched query head, and the rest of the original
        // text, "WHERE x = 1", is appended after it.
        assertEquals("SELECT * FROM sys_tables WHERE s IN ('a', 'b') WHERE x = 1", rw.rewrite("select * from asys_tables WHERE x = 1"));
        // A query that names no system table comes back unchanged.
        assertEquals("SELECT 1", rw.rewrite("SELECT 1"));
    }

    /**
     * Wraps the parsed SELECT in a ZoneNode, runs the filter, and casts the result to read its
     * scope and split conditions.
     */
    private static ScopedFilter decide(String sql) {
        return (ScopedFilter) new InfoSchemaFilter().filter(new ZoneNode((SelectStatement) SqlStatement.parse(sql).getSelect()));
    }

    /**
     * Null stays null, so a missing condition or remainder compares directly with assertNull.
     */
    private static String sql(Expression e) {
        return e == null ? null : QueryBuilder.create().renderExpression(e);
    }

    @Test
    void infoSchemaFilterPushesOnlySchemaEqualities() {
        // When every condition is a pushable equality, scope is Full, the whole clause is the
        // condition, there is no remainder and no sources.
        ScopedFilter f = decide("SELECT * FROM information_schema.tables WHERE table_schema = 'db' AND TABLE_NAME = 't'");
        assertEquals(FilterScope.Full, f.getScope());
        assertEquals("table_schema = 'db' AND TABLE_NAME = 't'", sql(f.getCondition()));
        assertNull(f.getRemainder());
        assertTrue(f.getSources().isEmpty());

        // Only the schema equality is pushed; an equality on another column and a non-equality on
        // TABLE_NAME stay in the remainder, so scope is Partial.
        f = decide("SELECT * FROM information_schema.tables WHERE TABLE_SCHEMA = 'db' AND ENGINE = 'x' AND TABLE_NAME > 'a'");
        assertEquals(FilterScope.Partial, f.getScope());
        assertEquals("TABLE_SCHEMA = 'db'", sql(f.getCondition()));
        assertEquals("ENGINE = 'x' AND TABLE_NAME > 'a'", sql(f.getRemainder()));

        // Equalities joined by OR are not pushed at all: the condition is null and the whole OR is
        // left as remainder.
        f = decide("SELECT * FROM information_schema.tables WHERE TABLE_SCHEMA = 'a' OR TABLE_SCHEMA = 'b'");
        assertEquals(FilterScope.Partial, f.getScope());
        assertNull(f.getCondition());
        assertEquals("TABLE_SCHEMA = 'a' OR TABLE_SCHEMA = 'b'", sql(f.getRemainder()));

        InfoSchemaFilter having = new InfoSchemaFilter();
        // For mysql.db the db equality is pushed, and the HAVING clause is recorded on this filter
        // instance as a residual clause.
        f = (ScopedFilter) having.filter(new ZoneNode((SelectStatement) SqlStatement.parse("SELECT db, COUNT(*) FROM mysql.db WHERE db = 'x' GROUP BY db HAVING COUNT(*) > 1").getSelect()));
        assertEquals(FilterScope.Partial, f.getScope());
        assertEquals("db = 'x'", sql(f.getCondition()));
        assertEquals("[Having]", having.getResidualClauses().toString());
    }

    @Test
    void takenTargetNameGetsASuffix() {
        // Both sources ask for the target "dst", so the second gets "dst_1", and looking up
        // "DST_1" in upper case still finds "src2".
        NameMapper mapper = new NameMapper();
        TableName first = new TableName(null, null, "src1");
        first.setTarget(new TableName(null, null, "dst"));
        TableName second = new TableName(null, null, "src2");
        second.setTarget(new TableName(null, null, "dst"));
        assertEquals("dst", mapper.resolveName(first));
        assertEquals("dst_1", mapper.resolveName(second));
        assertEquals("src2", mapper.getOriginalName("DST_1"));
    }
}
