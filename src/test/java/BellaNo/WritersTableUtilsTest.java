package BellaNo;

import static BellaNo.WritersDb.*;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class WritersTableUtilsTest {
    static final TableName SRC = TableName.named("src");

    @Test
    void createCopyDeleteRenameDropOnSqlite() throws Exception {
        BaseDialect db = open("jdbc:sqlite::memory:");
        exec(db, "CREATE TABLE src (id INTEGER PRIMARY KEY, name TEXT)", "INSERT INTO src VALUES (1, 'a'), (2, 'b')");
        TableName dst = TableName.named("dst");
        SqlTableUtils.createTable(db, dst, db.getColumns(null, null, "src", null), null, null, new WriteOptions());
        assertTrue(SqlTableUtils.tableExists(db, dst));

        SqlTableUtils.copyTableData(db, SRC, dst);
        assertEquals(Arrays.asList("1:a", "2:b"), read(db, "SELECT * FROM dst ORDER BY id"));
        SqlTableUtils.truncateTable(db, dst);
        assertEquals(0, read(db, "SELECT * FROM dst").size());

        SqlTableUtils.copyTableData(db, SRC, dst);
        TableName moved = TableName.named("moved");
        SqlTableUtils.alterTable(db, dst, moved);
        assertFalse(SqlTableUtils.tableExists(db, dst));
        assertEquals(2, read(db, "SELECT * FROM moved").size());
        SqlTableUtils.dropTable(db, moved);
        assertFalse(SqlTableUtils.tableExists(db, moved));

        // DDL inside a transaction that is rolled back leaves no table
        SqlTableUtils.beginTransaction(db, false, true, null);
        SqlTableUtils.createTable(db, dst, db.getColumns(null, null, "src", null), null, null, new WriteOptions());
        SqlTableUtils.rollbackTransaction(db, false, true, null, new Exception("failed"));
        SqlTableUtils.setAutoCommit(db, true);
        assertFalse(SqlTableUtils.tableExists(db, dst));
    }

    @Test
    void mergeUpdatesAndInsertsByKeyOnH2() throws Exception {
        BaseDialect db = open("jdbc:h2:mem:writers_merge");
        exec(db, "CREATE TABLE SRC (ID INT PRIMARY KEY, NAME VARCHAR(20))", "CREATE TABLE DST (ID INT PRIMARY KEY, NAME VARCHAR(20))",
                "INSERT INTO SRC VALUES (1, 'a'), (2, 'b')", "INSERT INTO DST VALUES (1, 'old'), (3, 'kept')");
        SqlTableUtils.mergeTable(db, TableName.named("SRC"), db.getColumns(null, null, "SRC", null), TableName.named("DST"),
                new WriteOptions());
        assertEquals(Arrays.asList("1:a", "2:b", "3:kept"), read(db, "SELECT * FROM DST ORDER BY ID"));
    }

    static ColumnDescriptor decimal(int precision, int scale) {
        return new ColumnDescriptor(1, null, null, "t", "amount", Types.DECIMAL, precision, precision, scale, 10, false, true,
                false, true, false, false, false, null, null, "DECIMAL");
    }

    @Test
    void decimalsTheTargetCannotHoldAreRemapped() throws Exception {
        TeradataDialect target = new TeradataDialect(new ConnectionInfo());
        ColumnDescriptor[] mapped = SqlTableUtils.mapColumnTypes(
                new ColumnDescriptor[] { decimal(10, 2), decimal(40, 10), decimal(5, 8), decimal(0, 0) }, target);
        assertEquals(Types.DECIMAL, mapped[0].getDataType());
        assertEquals(10, mapped[0].getPrecision());
        assertEquals(Types.VARCHAR, mapped[1].getDataType());
        assertEquals(12, mapped[1].getColumnSize());
        assertEquals(Types.FLOAT, mapped[2].getDataType());
        assertEquals(129, mapped[3].getColumnSize());
        assertEquals("false", mapped[0].getAttribute("IsUnsigned"));
    }

    @Test
    void sybaseUnsignedColumnStaysUnsigned() throws Exception {
        SybaseDialect sybase = new SybaseDialect(DialectsOptionsTest.sqlite().toSettings());
        sybase.connect();
        exec(sybase, "CREATE TABLE u (n UNSIGNED INT)");
        ColumnDescriptor[] mapped = SqlTableUtils.mapColumnTypes(sybase.getColumns(null, null, "u", null),
                new TeradataDialect(new ConnectionInfo()));
        assertEquals("true", mapped[0].getAttribute("IsUnsigned"));
        sybase.close();
    }

    @Test
    void timeZoneOffsets() {
        List<String> in = Arrays.asList("+8", "GMT-0530", "UTC+", "+05:30", "UTC");
        List<String> out = Arrays.asList("+08:00", "GMT-05:30", "UTC", "+05:30", "UTC");
        for (int i = 0; i < in.size(); i++) assertEquals(out.get(i), SqlTableUtils.normalizeTimezoneOffset(in.get(i)));
        assertEquals(0L, SqlTableUtils.toTimestamp(java.time.LocalDateTime.of(1970, 1, 1, 8, 0), "+08:00").getTime());
    }
}
