/*
 * Drives CloudUploader end to end against an in-process HTTP server that keeps uploaded files in a
 * map. Every request needs the bearer token. A create resets one shared buffer, add-block appends
 * decoded base64 to it, and close stores it under the path given at create, so only one file can
 * be open at a time. A run submission records its body and reads back the script it names. Polling
 * reports RUNNING once and then a terminal state, which is FAILED when the submitted file is
 * bad.py.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** CloudUploader against a small DBFS and Jobs REST peer on loopback. */
class DbxMetaUploaderTest {
    /**
     * Created on an ephemeral loopback port before each test and stopped after it.
     */
    private HttpServer server;
    /**
     * Stored files keyed by path without the dbfs: prefix.
     */
    private final Map<String, byte[]> dbfs = new HashMap<>();
    /**
     * Bytes of the file currently being written; each create empties it.
     */
    private final ByteArrayOutputStream open = new ByteArrayOutputStream();
    private String openPath;
    /**
     * Bodies of every run submission in order; the latest one decides the poll outcome.
     */
    private final List<String> submitted = new ArrayList<>();
    private String lastScript;
    /**
     * Counts polls so the first poll of a run answers RUNNING and later ones answer with a
     * terminal state.
     */
    private int polls;

    /**
     * Extracts a value by key with a regex rather than a JSON parser. It takes the first match
     * anywhere in the text and stops at a quote, comma or brace, so {"handle":7} gives "7".
     */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private void reply(HttpExchange ex, int code, String json) throws java.io.IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        // The content length is the encoded byte count, so multi-byte text is framed correctly.
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", ex -> {
            String api = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Every call is refused with 401 unless it carries the token that the test configures
            // as the password.
            if (!"Bearer pat-1".equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                reply(ex, 401, "{\"message\":\"no token\"}");
            } else if (api.endsWith("/dbfs/get-status")) {
                // The query is expected to be path=...; dropping the first five characters removes
                // "path=", and the rest is URL-decoded.
                String path = java.net.URLDecoder.decode(ex.getRequestURI().getRawQuery().substring(5), StandardCharsets.UTF_8);
                reply(ex, dbfs.containsKey(path) ? 200 : 404, dbfs.containsKey(path) ? "{\"path\":\"" + path + "\"}"
                        : "{\"error_code\":\"RESOURCE_DOES_NOT_EXIST\",\"message\":\"No file\"}");
            } else if (api.endsWith("/dbfs/create")) {
                openPath = field(body, "path");
                open.reset();
                reply(ex, 200, "{\"handle\":7}");
            } else if (api.endsWith("/dbfs/add-block")) {
                // Blocks arrive as base64 and are appended in arrival order.
                open.writeBytes(Base64.getDecoder().decode(field(body, "data")));
                reply(ex, 200, "{}");
            } else if (api.endsWith("/dbfs/close")) {
                // The file appears only on close, so get-status reports 404 for a file still being
                // written.
                dbfs.put(openPath, open.toByteArray());
                reply(ex, 200, "{}");
            } else if (api.endsWith("/dbfs/delete")) {
                dbfs.remove(field(body, "path"));
                reply(ex, 200, "{}");
            } else if (api.endsWith("/jobs/runs/submit")) {
                submitted.add(body);
                // Drops the five-character "dbfs:" prefix and captures the stored script text so
                // assertions can inspect what was run.
                lastScript = new String(dbfs.get(field(body, "python_file").substring(5)), StandardCharsets.UTF_8);
                reply(ex, 200, "{\"run_id\":42}");
            } else if (api.endsWith("/jobs/runs/get")) {
                boolean ok = !submitted.get(submitted.size() - 1).contains("bad.py");
                // Pre-increment: with polls at 0, the first poll sees 1 < 2 and answers RUNNING,
                // and the second sees 2 and answers TERMINATED. The uploader therefore has to keep
                // polling.
                reply(ex, 200, ++polls < 2 ? "{\"state\":{\"life_cycle_state\":\"RUNNING\"}}"
                        : "{\"state\":{\"life_cycle_state\":\"TERMINATED\",\"result_state\":\"" + (ok ? "SUCCESS" : "FAILED")
                        + "\",\"state_message\":\"" + (ok ? "" : "Script error") + "\"}}");
            } else {
                reply(ex, 404, "{\"message\":\"unknown\"}");
            }
        });
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void uploadsToDbfsRunsScriptAndDeletes() throws Exception {
        ConnectionInfo info = new ConnectionInfo();
        // RestEndpoint sends REST calls to the local server rather than to the host given as
        // Server.
        info.setProperty("RestEndpoint", "http://127.0.0.1:" + server.getAddress().getPort());
        info.setProperty("Server", "ws.example");
        // The cluster id in the run submission is the last segment of this path, as the
        // existing_cluster_id check below shows.
        info.setProperty("HTTPPath", "sql/protocolv1/o/1/0101-abc");
        info.setProperty("user", "token");
        info.setProperty("password", "pat-1");
        SessionConfig cfg = new SessionConfig(info);

        CloudUploader up = new CloudUploader(info, cfg);
        up.createFile("good.py");
        StringBuilder big = new StringBuilder();
        // Builds about 1.5 million ASCII characters so the stored size can be compared with the
        // local file.
        while (big.length() < 1_500_000) {
            big.append("row-").append(big.length()).append('\n');
        }
        // wrapSql wraps a statement in a spark.sql call, escaping double quotes and writing the
        // newline as \n, as the prefix check below shows.
        up.write(CloudUploader.wrapSql("DROP TABLE `t` -- \"x\"\n"));
        up.write(big.toString());
        up.closeFile();
        Path local = Path.of(up.getLocalPath());
        // The size is read after closeFile, so it matches the flushed local file.
        assertEquals(Files.size(local), up.getFileSize());
        up.upload(false);
        up.deleteLocalFile();
        assertFalse(Files.exists(local));

        // getDbfsPath has no dbfs: prefix; pathExists accepts both forms, as the checks below
        // show.
        byte[] stored = dbfs.get(up.getDbfsPath());
        String text = new String(stored, StandardCharsets.UTF_8);
        assertTrue(text.startsWith("spark.sql(\"DROP TABLE `t` -- \\\"x\\\"\\n\")\n"), text.substring(0, 40));
        // The content is ASCII, so equal char and byte counts show the text was not re-encoded.
        assertEquals(text.length(), stored.length);
        assertTrue(CloudUploader.pathExists(cfg, info, "dbfs:" + up.getDbfsPath()));

        up.runScript(null);
        assertTrue(submitted.get(0).contains("\"existing_cluster_id\":\"0101-abc\"") && submitted.get(0).contains("\"python_file\":\"dbfs:" + up.getDbfsPath() + "\""), submitted.get(0));
        up.deleteRemoteFile();
        // After the remote delete, get-status returns 404, which pathExists reports as false
        // rather than as an error.
        assertFalse(CloudUploader.pathExists(cfg, info, up.getDbfsPath()));

        CloudUploader bad = new CloudUploader(info, cfg);
        bad.createFile("bad.py");
        bad.closeFile();
        bad.upload(false);
        // Reset so this run also sees one RUNNING poll before its terminal state.
        polls = 0;
        ColumnException e = assertThrows(ColumnException.class, () -> bad.runScript(null));
        // The FAILED run surfaces the server's state_message in the exception.
        assertTrue(e.getMessage().contains("Script error"), e.getMessage());
        bad.deleteLocalFile();

        // TableInfo and StructFieldInfo are inner classes, so they need a context instance.
        DatabricksDataContext ctx = new DatabricksDataContext(info);
        DatabricksDataContext.TableInfo table = ctx.new TableInfo();
        table.schema = "s";
        table.table = "t";
        DatabricksDataContext.StructFieldInfo fields = ctx.new StructFieldInfo();
        fields.fields = List.of("StructField('id', IntegerType(), True)", "StructField('img', StringType(), True)");
        // img is listed as binary, so the generated script casts it to binary.
        fields.binaryFields = List.of("img");
        CloudUploader csv = new CloudUploader(info, cfg);
        csv.createFile("rows.csv");
        csv.write("id,img\n");
        csv.closeFile();
        csv.upload(false);
        csv.deleteLocalFile();
        polls = 0;
        // runImportScript writes and uploads its own script named rows.py and submits it;
        // lastScript holds that script.
        csv.runImportScript(table, "dbfs:" + csv.getDbfsPath(), "rows.py", fields, true);
        assertTrue(lastScript.contains("spark.read.csv(\"dbfs:" + csv.getDbfsPath() + "\"") && lastScript.contains("cast('binary')")
                && lastScript.contains("INSERT INTO"), lastScript);
        csv.deleteRemoteFile();
        // Neither rows.csv nor rows.py is left on DBFS.
        assertTrue(dbfs.keySet().stream().noneMatch(k -> k.contains("rows.")), dbfs.keySet().toString());

        // A wrong password makes the server answer 401, and the error carries both the status and
        // the server's message.
        info.setProperty("password", "wrong");
        e = assertThrows(ColumnException.class, () -> CloudUploader.pathExists(new SessionConfig(info), info, "/x"));
        assertTrue(e.getMessage().contains("HTTP 401") && e.getMessage().contains("no token"), e.getMessage());
    }
}
