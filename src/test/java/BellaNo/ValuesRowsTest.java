/*
 * Checks the row-holding helpers: ColumnRegistry, and RegistryRowCursor reading its rows by name
 * or index. It also covers RowCursor stepping through a ColumnarResults, an empty
 * MetadataResultSet, and copies of column metadata and connection settings. Name lookups in the
 * registry and the cursor ignore case.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class ValuesRowsTest {

    /**
     * Arguments alternate key and value; an odd count fails when it reaches the missing last
     * value.
     */
    private static ConnectionProperties row(String... pairs) {
        ConnectionProperties r = new ConnectionProperties();
        for (int i = 0; i < pairs.length; i += 2) r.put(pairs[i], pairs[i + 1]);
        return r;
    }

    @Test
    void registryRowsReadThroughCursor() throws Exception {
        ColumnRegistry registry = new ColumnRegistry(null,
                Arrays.asList(new ColumnDescriptor("Id", "Id"), new ColumnDescriptor("Name", "Name")));
        assertTrue(registry.addName("Kind"));
        // addColumn stores a whole row keyed by column name. The string NULL in Kind is read back
        // as a null value.
        registry.addColumn(row("Id", "1", "Name", "ann", "Kind", "NULL"));
        registry.addColumn(row("Id", "2", "Name", "bob", "Kind", "x"));

        RegistryRowCursor cursor = new RegistryRowCursor(registry);
        // Column lookup ignores case, and indexes start at 0 in the order the names were added.
        assertEquals(1, cursor.findColumn("name"));
        assertEquals(2, cursor.findColumn("Kind"));
        // Before the first next there is no current row, so a read gives null.
        assertNull(cursor.getString(0));
        assertTrue(cursor.next());
        assertEquals("ann", cursor.getString(cursor.findColumn("Name")));
        assertNull(cursor.getString(2));
        assertTrue(cursor.next());
        assertEquals("bob", cursor.getString(1));
        assertFalse(cursor.next());
    }

    @Test
    void registryNameRules() throws Exception {
        ColumnRegistry registry = new ColumnRegistry(null, null);
        assertEquals(0, registry.size());
        assertEquals(0, registry.getEntries().length);
        // The row's values First and Second become the entry names.
        registry.addColumn(row("a", "First", "b", "Second"));
        assertEquals(Arrays.asList("First", "Second"),
                Arrays.stream(registry.getEntries()).map(ColumnDescriptor::getName).toList());

        assertTrue(registry.addName("Id"));
        // Names that differ only in case count as duplicates, whether added by name or as a
        // descriptor.
        assertFalse(registry.addName("ID"));
        assertFalse(registry.addEntry(new ColumnDescriptor("id", "id")));
        assertTrue(registry.addName("Name"));
        // A lookup in any case finds Name at index 1 after Id. An unknown name gives -1, and so
        // does a cursor over an empty registry.
        assertEquals(1, registry.indexOf("NAME"));
        assertEquals(-1, registry.indexOf("other"));
        assertEquals(2, registry.size());
        assertEquals(-1, new RegistryRowCursor(new ColumnRegistry(null, null)).findColumn("Id"));

        List<ConnectionProperties> copy = registry.getColumns();
        copy.clear();
        // getColumns hands back a separate list, so clearing it leaves the registry's one stored
        // row.
        assertEquals(1, registry.columnCount());
    }

    @Test
    void cursorWalksColumnarResults() throws Exception {
        Object[][] columns = {{1, 2}, {"a", "b"}};
        ColumnarResults results = new ColumnarResults() {
            public int getRowCount() {
                return 2;
            }

            public Column getColumn(int index) {
                // Each column reads its value by row index from the arrays above.
                return row -> columns[index][row];
            }
        };
        RowCursor cursor = new RowCursor(results);
        // The cursor starts before the first row. After two advances it is on row 1 of 2 and
        // reports being last.
        assertFalse(cursor.isLast());
        cursor.advance();
        assertEquals("a", cursor.getValue(1));
        assertFalse(cursor.isLast());
        cursor.advance();
        assertEquals(2, cursor.getValue(0));
        assertTrue(cursor.isLast());
    }

    @Test
    void pagedResultSetTakesNullSettings() throws Exception {
        TableSchema schema = new TableSchema();
        schema.columns = new ArrayList<>();
        // Null settings and an empty column list give a result set with no rows.
        assertFalse(new MetadataResultSet(null, schema, null, null, null, 100, 1, null, null).next());
    }

    @Test
    void settingsCopiesKeepTheirOwnNames() throws Exception {
        ColumnMetadataRecord original = new ColumnMetadataRecord();
        original.setCatalog("c");
        original.setTable("t");
        ColumnMetadataRecord copy = (ColumnMetadataRecord) original.clone();
        copy.setTable("other");
        // clone yields an independent copy: changing or resetting it leaves the original's table
        // and catalog as they were.
        assertEquals("t", original.getTable());
        copy.reset();
        assertEquals("c", original.getCatalog());

        ConnectionSettings base = new ConnectionSettings("h", "u", null, null, "p", null);
        // copyWith builds new settings holding the table and schema passed in.
        ConnectionSettings moved = ConnectionSettings.copyWith(base, "h", "u", "cat", "tbl", "sch", false, "p");
        assertEquals("sch", moved.getSchemaName());
        assertEquals("tbl", moved.getTableName());
    }
}
