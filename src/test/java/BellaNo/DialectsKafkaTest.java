/*
 * Tests ApacheKafkaDialect on in-memory SQLite. One test checks that ALTER TABLE ... ADD is
 * rewritten as a full CREATE TABLE listing the current columns plus the new one. The other checks
 * that the restriction step passes a reduced copy of the write options to its column modifier.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Kafka runs ALTER ... ADD as CREATE TABLE and restricts column changes. */
class DialectsKafkaTest {

    @Test
    void alterAddBecomesCreateWithCurrentAndNewColumns() throws Exception {
        // The table is created first so the dialect can read its current columns for the rewrite.
        ApacheKafkaDialect kafka = new ApacheKafkaDialect(DialectsOptionsTest.sqlite());
        kafka.connect();
        kafka.executeCommand(DialectsOptionsTest.command(
                "CREATE TABLE topic (id INTEGER, \"Offset\" INTEGER, \"Partition\" INTEGER, name VARCHAR(20))"), null, 0);
        SqlStatement alter = SqlStatement.parse("ALTER TABLE topic ADD price DECIMAL(10,2)");
        String sql = kafka.rewriteStatement(alter.getStatement());
        assertEquals("CREATE TABLE topic (id INTEGER, name VARCHAR(20), price DECIMAL(10,2))", sql);
        kafka.close();
    }

    @Test
    void restrictionsClearTypeSizeDropAndRenameOnACopy() throws Exception {
        WriteOptions[] seen = new WriteOptions[1];
        // The overridden modifier records the options it receives instead of changing any table.
        ApacheKafkaDialect kafka = new ApacheKafkaDialect(new ConnectionInfo()) {
            @Override
            protected BatchOperation createColumnModifier() {
                return (rs, table, options) -> {
                    seen[0] = options;
                    return new BatchResult();
                };
            }
        };
        WriteOptions options = new WriteOptions();
        // All seven flags are set.
        options.options = 1 | 2 | 4 | 8 | 0x10 | 0x20 | 0x40;
        assertTrue(kafka.applyRestrictions(null, new TableName(null, null, "topic"), options) instanceof BatchResult);
        // Flags 4, 8, 0x10 and 0x20 are cleared before the modifier sees them.
        assertEquals(1 | 2 | 0x40, seen[0].options);
        // The caller's options are unchanged, so the restrictions work on a copy.
        assertEquals(0x7f, options.options);

        options.options = 4 | 8;
        kafka.applyRestrictions(null, new TableName(null, null, "topic"), options);
        // With only 4 and 8 set, both reach the modifier, so whether they are cleared depends on
        // the other flags present.
        assertEquals(4 | 8, seen[0].options);
    }
}
