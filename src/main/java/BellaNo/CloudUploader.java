package BellaNo;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

/**
 * A file written locally, then put on the workspace through its REST API: into DBFS (for data
 * and scripts run as a Python task) or into the Workspace (as a Python notebook), and run there
 * as a one-time job on the connection's cluster. The API is reached at https://Server, or at the
 * RestEndpoint property when it is set. Token schemes send the token as a bearer token.
 */
public class CloudUploader {
    /** getRunState while the run is queued, starting or running. */
    public static final int STATUS_RUNNING = 0;
    private static final int STATUS_SUCCEEDED = 1;
    private static final int STATUS_FAILED = 2;

    private static final String DBFS_FOLDER = "/FileStore/uploads";
    private static final String WORKSPACE_FOLDER = "/Shared/uploads";
    /** DBFS add-block takes at most 1 MB of data per call. */
    private static final int DBFS_BLOCK = 1024 * 1024;

    private final String baseUrl;
    private final String authorization;
    private final String clusterId;
    private final HttpClient http;

    private Path localDir;
    private Path localFile;
    private String fileName;
    private BufferedWriter writer;
    /** The uploaded copy: a DBFS or Workspace path, or null before upload. */
    private String remotePath;
    private boolean remoteInWorkspace;
    private String lastRunMessage;

    public CloudUploader(ConnectionInfo info, SessionConfig cfg) {
        String endpoint = info.getProperty("RestEndpoint");
        if (Strings.isNullOrEmpty(endpoint)) {
            endpoint = "https://" + cfg.server.replaceFirst("^[a-zA-Z]+://", "");
        }
        this.baseUrl = endpoint.replaceAll("/+$", "");
        if (cfg.user == null || "token".equals(cfg.user)) {
            this.authorization = "Bearer " + cfg.password;
        } else {
            this.authorization = "Basic " + Base64.getEncoder().encodeToString((cfg.user + ":" + cfg.password).getBytes(StandardCharsets.UTF_8));
        }
        String path = cfg.httpPath == null ? "" : cfg.httpPath.replaceAll("/+$", "");
        this.clusterId = path.substring(path.lastIndexOf('/') + 1);
        this.http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build();
    }

    /** Makes sure the DBFS upload folder exists. */
    public static void initialize(SessionConfig cfg, ConnectionInfo info) throws Exception {
        new CloudUploader(info, cfg).call("POST", "/api/2.0/dbfs/mkdirs", "{\"path\":" + quote(DBFS_FOLDER) + "}");
    }

    /** Whether a DBFS path (with or without the dbfs: prefix) exists. */
    public static boolean pathExists(SessionConfig cfg, ConnectionInfo info, String path) throws Exception {
        CloudUploader rest = new CloudUploader(info, cfg);
        String dbfsPath = path.startsWith("dbfs:") ? path.substring(5) : path;
        HttpResponse<String> response = rest.send("GET", "/api/2.0/dbfs/get-status?path=" + URLEncoder.encode(dbfsPath, StandardCharsets.UTF_8), null);
        if (response.statusCode() == 404) {
            return false;
        }
        check("get-status", response);
        return true;
    }

    /** A Python line that runs the SQL statement through spark.sql. */
    public static String wrapSql(String sql) {
        return "spark.sql(" + quote(sql) + ")\n";
    }

    /** Starts a new local file of that name, in a folder of its own. */
    public void createFile(String name) throws IOException {
        fileName = name;
        localDir = Files.createTempDirectory("upload");
        localFile = localDir.resolve(name);
        writer = Files.newBufferedWriter(localFile, StandardCharsets.UTF_8);
    }

    public void write(String text) throws IOException {
        writer.write(text);
    }

    public void closeFile() throws IOException {
        writer.close();
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() throws IOException {
        return Files.size(localFile);
    }

    public String getLocalPath() {
        return localFile.toString();
    }

    public void deleteLocalFile() throws IOException {
        if (writer != null) {
            writer.close();
        }
        Files.deleteIfExists(localFile);
        Files.deleteIfExists(localDir);
    }

    public String getDbfsPath() {
        return DBFS_FOLDER + "/" + fileName;
    }

    public String getWorkspacePath() {
        return WORKSPACE_FOLDER + "/" + fileName;
    }

    /** Puts the local file into the Workspace as a Python notebook, or into DBFS block by block. */
    public void upload(boolean toWorkspace) throws Exception {
        if (toWorkspace) {
            call("POST", "/api/2.0/workspace/mkdirs", "{\"path\":" + quote(WORKSPACE_FOLDER) + "}");
            String content = Base64.getEncoder().encodeToString(Files.readAllBytes(localFile));
            call("POST", "/api/2.0/workspace/import", "{\"path\":" + quote(getWorkspacePath())
                    + ",\"format\":\"SOURCE\",\"language\":\"PYTHON\",\"overwrite\":true,\"content\":" + quote(content) + "}");
            remotePath = getWorkspacePath();
            remoteInWorkspace = true;
            return;
        }
        String handle = jsonValue(call("POST", "/api/2.0/dbfs/create", "{\"path\":" + quote(getDbfsPath()) + ",\"overwrite\":true}"), "/handle");
        remotePath = getDbfsPath();
        remoteInWorkspace = false;
        try (InputStream in = Files.newInputStream(localFile)) {
            byte[] block = new byte[DBFS_BLOCK];
            int n;
            while ((n = in.readNBytes(block, 0, block.length)) > 0) {
                String data = Base64.getEncoder().encodeToString(n == block.length ? block : java.util.Arrays.copyOf(block, n));
                call("POST", "/api/2.0/dbfs/add-block", "{\"handle\":" + handle + ",\"data\":" + quote(data) + "}");
            }
        }
        call("POST", "/api/2.0/dbfs/close", "{\"handle\":" + handle + "}");
    }

    /** Deletes the uploaded copy, if any. */
    public void deleteRemoteFile() throws Exception {
        if (remotePath == null) {
            return;
        }
        String api = remoteInWorkspace ? "/api/2.0/workspace/delete" : "/api/2.0/dbfs/delete";
        call("POST", api, "{\"path\":" + quote(remotePath) + ",\"recursive\":false}");
        remotePath = null;
    }

    /** Runs the uploaded DBFS script as a Python task and waits for its end; a failed run throws. */
    public void runScript(List<String> parameters) throws Exception {
        String runId = submitRun("dbfs:" + getDbfsPath(), parameters);
        int state;
        while ((state = getRunState(runId)) == STATUS_RUNNING) {
            Thread.sleep(1000L);
        }
        if (state != STATUS_SUCCEEDED) {
            throw new ColumnException("[CloudUploader]", "The run of " + fileName + " failed: " + Strings.valueOrDefault(lastRunMessage, "no message"));
        }
    }

    /**
     * Loads the CSV at dataPath (header line, multi-line values, ` as quote, as the batch writer
     * writes it) into the table by a PySpark script run as a job: binary columns arrive as text and
     * are cast back. A Delta table takes the rows by column name; another table by position, with
     * the columns the batch lacks set to null. The script is deleted afterwards.
     */
    public void runImportScript(DatabricksDataContext.TableInfo tableInfo, String dataPath, String scriptName,
            DatabricksDataContext.StructFieldInfo fields, boolean isDelta) throws Exception {
        CloudUploader script = new CloudUploader(this);
        script.createFile(scriptName);
        try {
            script.write("from pyspark.sql.types import *\nfrom pyspark.sql.functions import col, lit\n");
            script.write("schema = StructType([" + String.join(", ", fields.fields) + "])\n");
            script.write("df = spark.read.csv(" + quote(dataPath) + ", schema=schema, header=True, multiLine=True, quote='`')\n");
            for (String name : fields.binaryFields) {
                script.write("df = df.withColumn(" + quote(name) + ", col(" + quote("`" + name + "`") + ").cast('binary'))\n");
            }
            script.write("target = " + quote(tableInfo.getQualifiedName()) + "\n");
            if (isDelta) {
                script.write("df.createOrReplaceTempView('import_rows')\n");
                script.write("names = ', '.join('`' + f.name + '`' for f in schema.fields)\n");
                script.write("spark.sql('INSERT INTO ' + target + '(' + names + ') SELECT ' + names + ' FROM import_rows')\n");
            } else {
                script.write("columns = spark.table(target).columns\n");
                script.write("for c in columns:\n    if c not in df.columns:\n        df = df.withColumn(c, lit(None))\n");
                script.write("df.select([col('`' + c + '`') for c in columns]).write.insertInto(target)\n");
            }
            script.closeFile();
            script.upload(false);
        } finally {
            script.deleteLocalFile();
        }
        try {
            script.runScript(null);
        } finally {
            script.deleteRemoteFile();
        }
    }

    /** A second uploader on the same workspace and cluster. */
    private CloudUploader(CloudUploader other) {
        this.baseUrl = other.baseUrl;
        this.authorization = other.authorization;
        this.clusterId = other.clusterId;
        this.http = other.http;
    }

    /**
     * Submits a one-time run on the connection's cluster: a dbfs: path runs as a Python file task
     * with the parameters, any other path as a Workspace notebook. Returns the run id.
     */
    public String submitRun(String path, List<String> parameters) throws Exception {
        StringBuilder task = new StringBuilder("{\"task_key\":\"upload_run\",\"existing_cluster_id\":").append(quote(clusterId)).append(',');
        if (path.startsWith("dbfs:")) {
            task.append("\"spark_python_task\":{\"python_file\":").append(quote(path)).append(",\"parameters\":[");
            for (int i = 0; parameters != null && i < parameters.size(); i++) {
                task.append(i > 0 ? "," : "").append(quote(parameters.get(i)));
            }
            task.append("]}}");
        } else {
            task.append("\"notebook_task\":{\"notebook_path\":").append(quote(path)).append("}}");
        }
        String reply = call("POST", "/api/2.1/jobs/runs/submit", "{\"run_name\":" + quote(fileName) + ",\"tasks\":[" + task + "]}");
        return jsonValue(reply, "/run_id");
    }

    /** STATUS_RUNNING until the run has ended; then whether it succeeded. */
    public int getRunState(String runId) throws Exception {
        JsonReader reply = new JsonReader(null, null);
        reply.load(call("GET", "/api/2.1/jobs/runs/get?run_id=" + URLEncoder.encode(runId, StandardCharsets.UTF_8), null));
        String lifeCycle = text(reply.selectNode("/state/life_cycle_state"));
        lastRunMessage = text(reply.selectNode("/state/state_message"));
        if ("PENDING".equals(lifeCycle) || "QUEUED".equals(lifeCycle) || "BLOCKED".equals(lifeCycle)
                || "RUNNING".equals(lifeCycle) || "TERMINATING".equals(lifeCycle)) {
            return STATUS_RUNNING;
        }
        return "SUCCESS".equals(text(reply.selectNode("/state/result_state"))) ? STATUS_SUCCEEDED : STATUS_FAILED;
    }

    private String call(String method, String api, String json) throws Exception {
        HttpResponse<String> response = send(method, api, json);
        check(api, response);
        return response.body();
    }

    private HttpResponse<String> send(String method, String api, String json) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(baseUrl + api))
                .timeout(Duration.ofMinutes(5))
                .header("Authorization", authorization);
        if (json == null) {
            request.method(method, HttpRequest.BodyPublishers.noBody());
        } else {
            request.header("Content-Type", "application/json").method(method, HttpRequest.BodyPublishers.ofString(json));
        }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static void check(String api, HttpResponse<String> response) throws ColumnException {
        if (response.statusCode() / 100 == 2) {
            return;
        }
        String message = response.body();
        try {
            message = Strings.valueOrDefault(jsonValue(response.body(), "/message"), message);
        } catch (ColumnException e) {
            // not JSON: the body is the message
        }
        throw new ColumnException("[CloudUploader]", "The request " + api + " failed (HTTP " + response.statusCode() + "): " + message);
    }

    private static String jsonValue(String json, String path) throws ColumnException {
        JsonReader reader = new JsonReader(null, null);
        reader.load(json);
        return text(reader.selectNode(path));
    }

    private static String text(JsonNode node) {
        return node == null || "null".equals(node.getValue()) ? null : Strings.stripQuotes(node.getValue(), true);
    }

    /** A JSON (and Python) string literal. */
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        Strings.appendEscaped(s, false, sb);
        return sb.append('"').toString();
    }
}
