package BellaNo;

import static BellaNo.WritersDb.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class WritersRowsTest {
    static final TableInfo T = new TableInfo(null, null, "t");

    @Test
    void batchInsertRecreatesTheTableAndKeepsTheLastError() throws Exception {
        BaseDialect source = open("jdbc:sqlite::memory:");
        exec(source, "CREATE TABLE src (id INTEGER, name TEXT)", "INSERT INTO src VALUES (1, 'a'), (2, 'b')");
        BaseDialect db = open("jdbc:sqlite::memory:");
        exec(db, "CREATE TABLE dst (old TEXT)", "INSERT INTO dst VALUES ('gone')",
                "CREATE TABLE keyed (id INTEGER PRIMARY KEY, name TEXT)", "INSERT INTO keyed VALUES (1, 'x')");
        WriteOptions recreate = new WriteOptions();
        recreate.options = 1;
        BatchResult r = new BatchExecutor(db).executeBatch(rows(source, "SELECT id, name FROM src ORDER BY id"), TableName.named("dst"), recreate);
        assertEquals(2, r.count);
        assertNull(r.error);
        assertEquals(Arrays.asList("1:a", "2:b"), read(db, "SELECT * FROM dst ORDER BY id"));

        r = new BatchExecutor(db).executeBatch(rows(source, "SELECT id, name FROM src ORDER BY id"), TableName.named("keyed"), new WriteOptions());
        assertEquals(2, r.count);
        assertNotNull(r.error);
        assertEquals(Arrays.asList("1:x", "2:b"), read(db, "SELECT * FROM keyed ORDER BY id"));
    }

    @Test
    void upsertByKeyInOneTransaction() throws Exception {
        BaseDialect db = open("jdbc:sqlite::memory:");
        exec(db, "CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT NOT NULL)", "INSERT INTO t VALUES (1, 'old')",
                "CREATE TABLE src (id INTEGER, name TEXT)", "INSERT INTO src VALUES (1, 'a'), (2, 'b')",
                "CREATE TABLE bad (id INTEGER, name TEXT)", "INSERT INTO bad VALUES (3, 'c'), (4, NULL)");
        ColumnDescriptor[] columns = db.getColumns(null, null, "t", null);
        WriteOptions options = new WriteOptions();
        options.transactional = true;
        QueryResult r = new UpsertExecutor(db, null, 0).execute(rows(db, "SELECT id, name FROM src"), T, columns, new Integer[] { 0, 1 }, options);
        assertEquals(2, r.count);
        assertEquals(Arrays.asList("1:a", "2:b"), read(db, "SELECT * FROM t ORDER BY id"));

        // a failing row undoes the rows before it
        assertThrows(Exception.class, () -> new UpsertExecutor(db, null, 0).execute(rows(db, "SELECT id, name FROM bad"), T, columns,
                new Integer[] { 0, 1 }, options));
        assertEquals(Arrays.asList("1:a", "2:b"), read(db, "SELECT * FROM t ORDER BY id"));
        assertTrue(db.isAutoCommit());
    }

    @Test
    void upsertOnMariaDbAndMySql() throws Exception {
        for (String driver : new String[] { "mariadb", "mysql" }) {
            BaseDialect db = open("jdbc:" + driver + "://127.0.0.1:3306/dialects?user=dialects&password=dialects");
            exec(db, "DROP TABLE IF EXISTS upsert_t", "CREATE TABLE upsert_t (id INTEGER PRIMARY KEY, name TEXT)", "INSERT INTO upsert_t VALUES (1, 'old')",
                    "DROP TABLE IF EXISTS upsert_src", "CREATE TABLE upsert_src (id INTEGER, name TEXT)", "INSERT INTO upsert_src VALUES (1, 'a'), (2, 'b')");
            TableInfo t = new TableInfo(null, null, "upsert_t");
            new UpsertExecutor(db, null, 0).execute(rows(db, "SELECT id, name FROM upsert_src"), t, db.getColumns(null, null, "upsert_t", null),
                    new Integer[] { 0, 1 }, new WriteOptions());
            assertEquals(Arrays.asList("1:a", "2:b"), read(db, "SELECT * FROM upsert_t ORDER BY id"), driver);
            db.close();
        }
    }

    @Test
    void deleteOrSoftDeleteByKey() throws Exception {
        BaseDialect db = open("jdbc:sqlite::memory:");
        exec(db, "CREATE TABLE t (id INTEGER PRIMARY KEY, name TEXT)", "INSERT INTO t VALUES (1, 'a'), (2, 'b'), (3, 'c')",
                "CREATE TABLE gone (id INTEGER)", "INSERT INTO gone VALUES (1), (3)");
        ColumnDescriptor[] columns = db.getColumns(null, null, "t", null);
        Integer[] key = { 0, -1, -1 };
        WriteOptions options = new WriteOptions();
        options.transactional = true;
        options.mode = "SoftDelete";
        CdcSelectStatement writer = new CdcSelectStatement(db, null, 0);
        // the flag column is the one the statement sets
        UpdateStatement update = (UpdateStatement) SqlStatement.parse(writer.buildStatementSql(T, columns, key, options)).getStatement();
        String flag = update.getAssignments().get(0).getName();
        exec(db, "ALTER TABLE t ADD COLUMN " + flag + " BOOLEAN DEFAULT FALSE");
        columns = db.getColumns(null, null, "t", null);

        assertEquals(2, writer.execute(rows(db, "SELECT id FROM gone"), T, columns, key, options).count);
        assertEquals(Arrays.asList("1:1", "2:0", "3:1"), read(db, "SELECT id, " + flag + " FROM t ORDER BY id"));

        options.mode = null;
        assertEquals(2, writer.execute(rows(db, "SELECT id FROM gone"), T, columns, key, options).count);
        assertEquals(Arrays.asList("2"), read(db, "SELECT id FROM t"));
    }
}
