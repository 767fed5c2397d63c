/*
 * Exercises the writer side against an in-memory SQLite database opened through WritersDb.
 * TableBackupRestorer renames a table aside and later puts it back, and CdcCopyTask copies a
 * source table into a destination, in full at first and then by changes. Each test opens its own
 * database, so no state carries between tests. The commit test uses a deferred foreign key to make
 * a commit fail on demand, and checks that a backup or restore undone by the rollback can simply
 * run again.
 */
package BellaNo;

import static BellaNo.WritersDb.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;

class WritersCopyTest {
    @Test
    void backupRenamesTheTableAndRestorePutsItBack() throws Exception {
        BaseDialect db = open("jdbc:sqlite::memory:");
        exec(db, "CREATE TABLE t (id INTEGER)", "INSERT INTO t VALUES (1)");
        TableName t = TableName.named("t");
        TableBackupRestorer keeper = new TableBackupRestorer(db, true, null);
        // backup moves t to t_backup, so the original name no longer exists.
        keeper.backup(t);
        assertFalse(SqlTableUtils.tableExists(db, t));
        assertEquals(Arrays.asList("1"), read(db, "SELECT * FROM t_backup"));

        exec(db, "CREATE TABLE t (id INTEGER)", "INSERT INTO t VALUES (2)");
        // restore replaces the new t holding row 2 with the backed-up table, and t_backup is gone
        // afterwards.
        keeper.restore(t);
        assertEquals(Arrays.asList("1"), read(db, "SELECT * FROM t"));
        assertFalse(SqlTableUtils.tableExists(db, TableName.named("t_backup")));
    }

    @Test
    void backupAndRestoreUndoneByAFailedCommitRunAgain() throws Exception {
        BaseDialect db = open("jdbc:sqlite::memory:");
        exec(db, "PRAGMA foreign_keys = ON", "CREATE TABLE p (id INTEGER PRIMARY KEY)",
                "CREATE TABLE c (pid INTEGER REFERENCES p (id) DEFERRABLE INITIALLY DEFERRED)", "CREATE TABLE t (id INTEGER)", "INSERT INTO t VALUES (1)");
        // With ddlAutoCommit on and auto-commit off, the rename's commit also carries the rows the
        // test left pending.
        db.getOptions().ddlAutoCommit = true;
        db.setAutoCommit(false);
        TableName t = TableName.named("t");
        TableBackupRestorer keeper = new TableBackupRestorer(db, true, null);
        // the caller's pending row fails the commit, and the rollback undoes the rename with it
        exec(db, "INSERT INTO c VALUES (9)");
        // Row 9 has no parent in p, so SQLite's deferred key check fails at that commit. Because
        // the second backup then commits, the rollback must have removed that row as well.
        assertThrows(Exception.class, () -> keeper.backup(t));
        keeper.backup(t);
        assertEquals(Arrays.asList("1"), read(db, "SELECT * FROM t_backup"));

        exec(db, "CREATE TABLE t (id INTEGER)", "INSERT INTO t VALUES (2)");
        // The new t is committed first, so the only pending row at restore time is the failing
        // child row.
        db.commit();
        exec(db, "INSERT INTO c VALUES (9)");
        assertThrows(Exception.class, () -> keeper.restore(t));
        keeper.restore(t);
        assertEquals(Arrays.asList("1"), read(db, "SELECT * FROM t"));
    }

    @Test
    void failedBackupLogNamesTheTable() throws Exception {
        BaseDialect db = open("jdbc:sqlite::memory:");
        List<String> lines = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) { lines.add(record.getMessage()); }
            public void flush() {}
            public void close() {}
        };
        // The handler sits on the package logger so it receives the backup's record. Removing it
        // in finally keeps it off later tests even when the assertion fails.
        Logger log = Logger.getLogger("BellaNo");
        log.addHandler(handler);
        try {
            assertThrows(Exception.class, () -> new TableBackupRestorer(db, true, new ConnectionHolder() {}).backup(TableName.named("missing")));
        } finally {
            log.removeHandler(handler);
        }
        assertTrue(lines.toString().contains("Unable to rename the table 'missing'"), lines.toString());
    }

    @Test
    void initialThenIncrementalCopiesAndSnapshots() throws Exception {
        BaseDialect db = open("jdbc:sqlite::memory:");
        exec(db, "CREATE TABLE src (id INTEGER PRIMARY KEY, name TEXT, ver INTEGER)", "INSERT INTO src VALUES (1, 'a', 1), (2, 'b', 2)");
        TableName src = TableName.named("src");
        TableName dst = TableName.named("dst");
        CopySettings settings = new CopySettings();
        // Change tracking is on, with ver as the change column.
        settings.cdcEnabled = true;
        settings.cdcColumnMode = 1;
        settings.cdcColumn = "ver";
        CdcCopyTask task = new CdcCopyTask(db, null, 0);

        task.copy(src, dst, settings);
        exec(db, "INSERT INTO src VALUES (3, 'c', 3)");
        // The second copy adds row 3 to the existing destination without duplicating rows 1 and 2.
        task.copy(src, dst, settings);
        assertEquals(Arrays.asList("1:a:1", "2:b:2", "3:c:3"), read(db, "SELECT * FROM dst ORDER BY id"));

        settings.snapshot = true;
        exec(db, "DELETE FROM src WHERE id = 1");
        // With snapshot on, the destination is brought to match the source, so the deleted row 1
        // disappears.
        task.copy(src, dst, settings);
        assertEquals(Arrays.asList("2:b:2", "3:c:3"), read(db, "SELECT * FROM dst ORDER BY id"));

        settings.snapshot = false;
        settings.cdcEnabled = false;
        exec(db, "INSERT INTO src VALUES (4, 'd', 0)");
        // With change tracking off, row 4 is copied even though its ver of 0 is below every
        // earlier value.
        task.copy(src, dst, settings);
        assertEquals(Arrays.asList("2:b:2", "3:c:3", "4:d:0"), read(db, "SELECT * FROM dst ORDER BY id"));

        settings.cdcEnabled = true;
        settings.cdcColumn = "missing";
        // A change column the source lacks is refused with ColumnException.
        assertThrows(ColumnException.class, () -> task.copy(src, dst, settings));
    }

    @Test
    void incrementalCopyWritesChangedRowsByKey() throws Exception {
        // The same scenario runs with change tracking off and on, each time on a fresh database.
        for (boolean cdc : new boolean[] { false, true }) {
            BaseDialect db = open("jdbc:sqlite::memory:");
            exec(db, "CREATE TABLE src (id INTEGER PRIMARY KEY, name TEXT, ver INTEGER)", "INSERT INTO src VALUES (1, 'a', 1), (2, 'b', 2)",
                    "CREATE TABLE plain AS SELECT * FROM src");
            CopySettings settings = new CopySettings();
            settings.cdcEnabled = cdc;
            settings.cdcColumnMode = 1;
            settings.cdcColumn = "ver";
            CdcCopyTask task = new CdcCopyTask(db, null, 0);
            TableName src = TableName.named("src");
            task.copy(src, TableName.named("dst"), settings);
            exec(db, "UPDATE src SET name = 'B', ver = 3 WHERE id = 2", "INSERT INTO src VALUES (3, 'c', 4)");
            // dst was created by the first copy. The second copy updates row 2 in place by key and
            // adds row 3.
            task.copy(src, TableName.named("dst"), settings);
            // plain already holds rows 1 and 2 from CREATE TABLE AS, which copies no primary key.
            // One copy into it writes only the changed row 2 and the new row 3, never row 1 again.
            task.copy(src, TableName.named("plain"), settings);
            assertEquals(Arrays.asList("1:a:1", "2:B:3", "3:c:4"), read(db, "SELECT * FROM dst ORDER BY id"), "cdc " + cdc);
            // a target without a key gets the changed row added
            assertEquals(Arrays.asList("1:a:1", "2:b:2", "2:B:3", "3:c:4"), read(db, "SELECT * FROM plain ORDER BY ver"), "cdc " + cdc);
        }
    }
}
