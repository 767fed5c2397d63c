/*
 * Checks column and primary-key metadata read through DatabricksDataContext from a
 * Databricks-protocol test server. Two shared servers, one per protocol, are started once and each
 * gets the same orders table with a two-column primary key. checkColumnsAndKeys runs the same
 * assertions against each server, so both protocol paths must give the same descriptors. A second
 * test shows that the PrimaryKeyIdentifiers property takes the place of the server's keys.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Types;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Columns typed through the type catalog with keys marked, and primary keys from the server or the property. */
class DatabricksMetaColumnsTest {
    /**
     * Spark-protocol server used by both tests; hive below is the Hive-protocol one, used only by
     * the first test.
     */
    static DatabricksServer server;
    static DatabricksServer hive;

    @BeforeAll
    static void start() throws Exception {
        // The third argument picks the protocol: false here and true for hive, matching the Spark
        // and Hive cases named on the first test.
        server = new DatabricksServer(0, "dapi-test", false);
        hive = new DatabricksServer(0, "dapi-test", true);
        for (DatabricksServer s : new DatabricksServer[] {server, hive}) {
            try (Connection c = s.openDatabase(); Statement st = c.createStatement()) {
                // The composite key (id, line) later shows up as two key columns and as two key
                // entries with sequence 1 and 2.
                st.execute("CREATE TABLE `default`.orders (id INT, line SMALLINT, item VARCHAR(20), price DECIMAL(10,2), at TIMESTAMP, "
                        + "note VARCHAR, PRIMARY KEY (id, line))");
            }
        }
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        hive.stop();
    }

    /**
     * Flattens a descriptor to ordinal:name:type(size,scale), followed by :key and :null when set.
     * For id this gives 0:id:4(10,0):key, where 4 is java.sql.Types.INTEGER; the missing :null
     * shows that the key column comes back not nullable.
     */
    static String describe(ColumnDescriptor c) {
        return c.getOrdinal() + ":" + c.getColumnName() + ":" + c.getDataType() + "(" + c.getColumnSize() + "," + c.getScale() + ")"
                + (c.isKey() ? ":key" : "") + (c.isNullable() ? ":null" : "");
    }

    /** On the Spark protocol (direct results) and the Hive one (polled operations). */
    @Test
    void columnsWithKeysFromTheServer() throws Exception {
        checkColumnsAndKeys(server);
        checkColumnsAndKeys(hive);
    }

    static void checkColumnsAndKeys(DatabricksServer s) throws Exception {
        // With UseLegacyDataModel the catalog argument main reaches the server and comes back on
        // each descriptor.
        DatabricksDataContext ctx = DatabricksSessionTest.open(s, "UseLegacyDataModel", "TRUE");
        try {
            // A null column pattern returns every column in table order, with zero-based ordinals.
            ColumnDescriptor[] cols = ctx.getColumns("main", "default", "orders", null);
            assertEquals(6, cols.length);
            assertEquals("0:id:4(10,0):key", describe(cols[0]));
            assertEquals("1:line:5(5,0):key", describe(cols[1]));
            assertEquals("2:item:12(20,0):null", describe(cols[2]));
            assertEquals("3:price:3(10,2):null", describe(cols[3]));
            // Only the type is pinned for the timestamp column; its size and scale are not
            // checked.
            assertEquals(Types.TIMESTAMP, cols[4].getDataType());
            assertEquals("5:note:12(1048576,0):null", describe(cols[5]));
            assertEquals("main", cols[0].getCatalog());

            // Key sequence numbers start at 1 and follow the order of the PRIMARY KEY clause.
            PrimaryKeyInfo[] keys = ctx.getPrimaryKeys("main", "default", "orders");
            assertEquals(2, keys.length);
            assertEquals("id", keys[0].getColumnName());
            assertEquals(1, keys[0].getKeySequence());
            assertEquals("line", keys[1].getColumnName());
            assertEquals(2, keys[1].getKeySequence());

            // A column name narrows the result to that one column.
            ColumnDescriptor[] one = ctx.getColumns("main", "default", "orders", "item");
            assertEquals(1, one.length);
            assertEquals("item", one[0].getColumnName());
        } finally {
            ctx.disconnect();
        }
    }

    @Test
    void keysFromThePrimaryKeyIdentifiersProperty() throws Exception {
        // The property names the table as schema.table and then its key column, here item, which
        // is not a key on the server.
        DatabricksDataContext ctx = DatabricksSessionTest.open(server, "UseLegacyDataModel", "TRUE", "PrimaryKeyIdentifiers", "default.orders=item");
        try {
            PrimaryKeyInfo[] keys = ctx.getPrimaryKeys("main", "default", "orders");
            // One key, not three: the property's list replaces the server's id and line instead of
            // adding to them.
            assertEquals(1, keys.length);
            assertEquals("item", keys[0].getColumnName());
            ColumnDescriptor[] cols = ctx.getColumns("main", "default", "orders", null);
            // The same override drives isKey on the column descriptors: id loses its mark and item
            // gains it.
            assertFalse(cols[0].isKey());
            assertTrue(cols[2].isKey());
        } finally {
            ctx.disconnect();
        }
    }
}
