package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SecureLogger relays events to its listener and writes status lines to its log file. */
class SecureLoggerTest {

    static class Listener implements MessageHandler, ResultListener {
        final List<String> events = new ArrayList<String>();

        public void onStatus(int status, String text) { events.add("status " + status + " " + text); }
        public void onData(String name, byte[] data) { events.add("data " + name + " " + data.length); }
        public void onColumns(String database, String table, String[] columns) { events.add("columns " + table); }
        public void onWarning(String message, String source) { events.add("warning " + message); }
        public void onRecord(String database, String table, String md5) { events.add("record " + table); }
        public void onCount(String database, int count) { events.add("count " + count); }
        public void onMessage(String message) { events.add("message " + message); }
        public void onRow(long timestamp, int status, int progress, boolean[] rows) { events.add("row " + progress); }
    }

    @Test
    void relaysEventsAndWritesStatusLines(@TempDir Path dir) throws Exception {
        Listener listener = new Listener();
        SecureLogger logger = new SecureLogger(listener, null);
        logger.setLogPath(dir.toString());
        logger.setLogFilename("msg-%TransactionId%");
        logger.setTransactionId("42");

        logger.onMessage("first");
        logger.onStatus(3, "sent");
        logger.onData("payload", new byte[5]);
        logger.onCount("db", 7);
        logger.onRow(1L, 0, 50, new boolean[0]);
        assertEquals(List.of("message first", "status 3 sent", "data payload 5", "count 7", "row 50"), listener.events);
        Path log = dir.resolve("msg-42.log");
        assertEquals("first" + FipsConfig.NEWLINE, Files.readString(log));

        // Without the status option messages still reach the listener but no longer the file.
        logger.config("LogOptions=Errors,Payload");
        assertEquals("errors,payload", logger.config("LogOptions"));
        logger.onMessage("second");
        assertEquals("first" + FipsConfig.NEWLINE, Files.readString(log));
        assertEquals("message second", listener.events.get(listener.events.size() - 1));
    }
}
