/*
 * Exercises the parsers behind metadata queries. PatternFilter turns LIKE-style text into a type
 * code and a literal value. PrimaryKeyResolver maps table names to key columns from a
 * semicolon-separated list. ServerFlavor derives feature switches from a version string, and
 * TypeCatalog fills sizes from result values that may be strings, numbers or null. Each test
 * builds its own objects, so no state is shared between them.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DbxMetaRulesTest {
    /**
     * Parses with the last argument true and passes the input text as the assertion message, so a
     * failure names the pattern that broke.
     */
    private static void assertFilter(String text, int type, String value) throws Exception {
        PatternFilter f = PatternFilter.parse(text, "TableName", true);
        assertEquals(type, f.type, text);
        assertEquals(value, f.value, text);
    }

    @Test
    void patternFilterKinds() throws Exception {
        // Null and a lone % both mean no filter: type 0 with an empty value. A trailing % gives a
        // prefix (2), a leading % a suffix (3), % at both ends a contains match (4), an inner % a
        // full pattern (5) kept verbatim, and <> a negation (6).
        assertFilter(null, 0, "");
        assertFilter("%", 0, "");
        assertFilter("sales%", 2, "sales");
        assertFilter("%_2024", 3, "_2024");
        assertFilter("%ord%", 4, "ord");
        assertFilter("a%b", 5, "a%b");
        assertFilter("<>system", 6, "system");
        // A backslash escapes %, so "100\%" is the literal "100%" with type 1, and "\%x%" is a
        // prefix filter on "%x".
        assertFilter("100\\%", 1, "100%");
        assertFilter("\\%x%", 2, "%x");
        // With the last argument false, the % is not taken as a wildcard and "a%" is an exact
        // value of type 1.
        assertEquals(1, PatternFilter.parse("a%", "SchemaName", false).type);
        // A trailing backslash with nothing to escape is rejected, and the message carries the
        // property name passed in.
        ColumnException e = assertThrows(ColumnException.class, () -> PatternFilter.parse("ab\\", "SchemaName", true));
        assertTrue(e.getMessage().contains("SchemaName"));
    }

    @Test
    void primaryKeyResolverEntries() throws Exception {
        PrimaryKeyResolver r = new PrimaryKeyResolver("main", "default");
        // The entries are a bare table, a backquoted schema.table with spaces around the names and
        // commas, a catalog.schema.table, and a * fallback. Whitespace is trimmed in each case.
        r.load("orders=id; `sales`.items = order_id, line ;main.hr.people=emp_id;*=rowid");
        // A bare table name matches in any catalog and schema, and the table name match ignores
        // case.
        assertArrayEquals(new String[] { "id" }, r.getKeyColumns("other", "any", "ORDERS"));
        // Backquotes are stripped, the schema match ignores case, and the key columns come back in
        // the order listed.
        assertArrayEquals(new String[] { "order_id", "line" }, r.getKeyColumns("main", "Sales", "items"));
        // Schema default has no entry for items, so the * entry answers.
        assertArrayEquals(new String[] { "rowid" }, r.getKeyColumns("main", "default", "items"));
        // A null catalog is matched as the resolver's catalog "main", so main.hr.people applies.
        assertArrayEquals(new String[] { "emp_id" }, r.getKeyColumns(null, "hr", "people"));
        // Catalog samples does not match main.hr.people, so the lookup falls back to *.
        assertArrayEquals(new String[] { "rowid" }, r.getKeyColumns("samples", "hr", "people"));
        // An entry without = is an error.
        assertThrows(ColumnException.class, () -> new PrimaryKeyResolver("c", "s").load("orders"));
    }

    @Test
    void serverFlavorFollowsClusterVersion() {
        ServerFlavor cluster = new ServerFlavor(0);
        assertTrue(cluster.supportsCloudFetch(), "unknown version counts as newest");
        // At 3.2.1 flavor 0 lacks primary keys, the samples catalog and read-files support, but it
        // still filters columns on the server.
        cluster.setVersion("3.2.1");
        assertFalse(cluster.supportsPrimaryKeys() || cluster.hasSamplesCatalog() || cluster.supportsReadFiles());
        assertTrue(cluster.filtersColumnsOnServer());
        // The -SNAPSHOT suffix does not stop 3.4.1 from enabling primary keys and read files.
        cluster.setVersion("3.4.1-SNAPSHOT");
        assertTrue(cluster.supportsPrimaryKeys() && cluster.supportsReadFiles());
        // Once the initial namespace is set, spark_catalog maps to that catalog, and other names
        // are trimmed and lower-cased.
        cluster.setInitialNamespace("main", "default");
        assertEquals("main", cluster.normalizeCatalogName("spark_catalog"));
        assertEquals("sales", cluster.normalizeCatalogName(" Sales "));
        ServerFlavor warehouse = new ServerFlavor(1);
        // Flavor 1 supports read files at 2.4.0 while flavor 0 lacks it at 3.2.1, so the version
        // thresholds depend on the flavor.
        warehouse.setVersion("2.4.0");
        assertTrue(warehouse.supportsReadFiles() && warehouse.prefersRequestedCatalog());
    }

    @Test
    void typeCatalogResolvesValuesReadFromResults() throws Exception {
        TypeCatalog types = new TypeCatalog();
        // Numeric strings are parsed even with a leading space. The null column size for DECIMAL
        // is filled from the precision, which is 12.
        TypePrecision decimal = types.resolve(java.sql.Types.DECIMAL, null, "12", " 4");
        assertEquals(12, decimal.columnSize);
        assertEquals(12, decimal.precision);
        assertEquals(4, decimal.scale);
        assertEquals(255, types.resolve(java.sql.Types.VARCHAR, "255", null, null).columnSize);
        // Integer objects are accepted as well as strings.
        TypePrecision ts = types.resolve(java.sql.Types.TIMESTAMP, Integer.valueOf(29), null, Integer.valueOf(6));
        assertEquals(29, ts.columnSize);
        assertEquals(6, ts.scale);
        // With every value null, INTEGER falls back to a column size of 10.
        assertEquals(10, types.resolve(java.sql.Types.INTEGER, null, null, null).columnSize);
    }
}
