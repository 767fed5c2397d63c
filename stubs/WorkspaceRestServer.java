/*
 * Stand-in for a Databricks workspace's REST API and its sign-in token endpoints, the services
 * behind BellaNo.CloudUploader and the OAuthM2M / AzureServicePrincipal sign-in. Plain HTTP on
 * 127.0.0.1:
 *   DBFS       /api/2.0/dbfs/{mkdirs,get-status,create,add-block,close,put,delete}: files are stored
 *              for real under a folder of their own; mount(point, url) makes a mount as
 *              dbutils.fs.mount would, whose files are read from url (an Azure Blob container or
 *              S3 bucket, path-style).
 *   Workspace  /api/2.0/workspace/{mkdirs,import,delete}: notebooks kept in memory.
 *   Jobs       /api/2.1/jobs/runs/{submit,get}: it runs no code; a run is accepted, shows PENDING
 *              once and then TERMINATED/SUCCESS.
 *   Tokens     any POST path ending in /token (workspace /oidc/v1/token, account
 *              /oidc/accounts/ID/v1/token, Azure /TENANT/oauth2/v2.0/token): a client-credentials
 *              grant from a client added with addClient(id, secret), sent as Basic auth or in
 *              the form, gets the workspace token as its access_token.
 * API calls need "Bearer TOKEN". Point the client at it with RestEndpoint=http://127.0.0.1:PORT and
 * OAuthTokenEndpoint=http://127.0.0.1:PORT/oidc/v1/token.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=BellaNo.WorkspaceRestServer -Dexec.args="PORT TOKEN [CLIENT_ID CLIENT_SECRET]"
 * It prints the folder its DBFS files are stored in (give it to DatabricksServer, whose read_files reads them).
 */
package BellaNo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves every request through one handler on the JDK HttpServer: DBFS files live on disk under a
 * temp folder, while notebooks, open upload handles, mounts and run poll counts live in concurrent
 * maps, and upload handles and run ids share one counter.
 */
public class WorkspaceRestServer {
    private final HttpServer server;
    private final String token;
    private final Path root;
    private final Map<String, String> clients = new ConcurrentHashMap<>();
    private final Map<String, String> mounts = new ConcurrentHashMap<>();
    private final Map<String, byte[]> notebooks = new ConcurrentHashMap<>();
    private final Map<Integer, ByteArrayOutputStream> open = new ConcurrentHashMap<>();
    private final Map<Integer, String> openPaths = new ConcurrentHashMap<>();
    private final Map<String, Integer> runPolls = new ConcurrentHashMap<>();
    private final List<String> runs = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger ids = new AtomicInteger();
    private final HttpClient http = HttpClient.newHttpClient();

    public WorkspaceRestServer(int port, String token) throws IOException {
        this.token = token;
        this.root = Files.createTempDirectory("dbfs");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        WorkspaceRestServer s = new WorkspaceRestServer(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : "dapi-standin");
        if (args.length > 3) s.addClient(args[2], args[3]);
        System.out.println("WorkspaceRestServer listening on http://127.0.0.1:" + s.getPort() + ", DBFS files in " + s.root);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void addClient(String id, String secret) {
        clients.put(id, secret);
    }

    /** Mounts the container or bucket at url (path-style, e.g. http://127.0.0.1:4568/bucket) on point. */
    public void mount(String point, String url) {
        mounts.put(point.replaceAll("/+$", ""), url.replaceAll("/+$", ""));
    }

    /** The script (Python file or notebook) of each submitted run, as it was when submitted, in order. */
    public List<String> runs() {
        return runs;
    }

    /** Whether a DBFS path (dbfs: or not, mounted or not) exists. */
    public boolean exists(String path) throws Exception {
        path = path.startsWith("dbfs:") ? path.substring(5) : path;
        String[] mount = mountOf(path);
        if (mount == null) return Files.exists(local(path)) || notebooks.containsKey(path);
        if (path.equals(mount[0])) return true;
        return http.send(HttpRequest.newBuilder(URI.create(mount[1] + encode(path.substring(mount[0].length())))).GET().build(),
                HttpResponse.BodyHandlers.discarding()).statusCode() == 200;
    }

    /** A local copy of a DBFS file, as the cluster reads it (read_files); a mounted file is downloaded. */
    public Path localFile(String path) throws Exception {
        path = path.startsWith("dbfs:") ? path.substring(5) : path;
        String[] mount = mountOf(path);
        if (mount == null) return local(path);
        HttpResponse<byte[]> r = http.send(HttpRequest.newBuilder(URI.create(mount[1] + encode(path.substring(mount[0].length())))).GET().build(),
                HttpResponse.BodyHandlers.ofByteArray());
        if (r.statusCode() != 200) throw new IOException("No file " + path + " (HTTP " + r.statusCode() + ")");
        Path copy = Files.createTempFile(root, "mounted", ".csv");
        Files.write(copy, r.body());
        return copy;
    }

    public void stop() {
        server.stop(0);
    }

    private String[] mountOf(String path) {
        for (Map.Entry<String, String> m : mounts.entrySet()) {
            if (path.equals(m.getKey()) || path.startsWith(m.getKey() + "/")) return new String[] {m.getKey(), m.getValue()};
        }
        return null;
    }

    private Path local(String path) throws IOException {
        Path p = root.resolve(path.replaceAll("^/+", "")).normalize();
        if (!p.startsWith(root)) throw new IOException("Bad path " + path);
        return p;
    }

    private static String encode(String rest) {
        return rest.replace(" ", "%20");
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)").matcher(json);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\") : m.group(1);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String api = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (api.endsWith("/token") && ex.getRequestMethod().equals("POST")) {
                token(ex, body);
                return;
            }
            if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                reply(ex, 401, "{\"error_code\":\"UNAUTHENTICATED\",\"message\":\"Invalid access token.\"}");
                return;
            }
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> params = new HashMap<>();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String path = field(body, "path");
            switch (api) {
                case "/api/2.0/dbfs/mkdirs":
                    Files.createDirectories(local(path));
                    reply(ex, 200, "{}");
                    break;
                case "/api/2.0/dbfs/get-status": {
                    String p = params.get("path");
                    if (!exists(p)) {
                        reply(ex, 404, "{\"error_code\":\"RESOURCE_DOES_NOT_EXIST\",\"message\":\"No file or directory exists on path " + p + ".\"}");
                    } else {
                        // Any path under a mount is reported as a directory of size 0, even a
                        // file, whereas DBFS get-status reports a mounted file as a file with its
                        // size.
                        boolean dir = mountOf(p) != null || Files.isDirectory(local(p));
                        reply(ex, 200, "{\"path\":" + quote(p) + ",\"is_dir\":" + dir + ",\"file_size\":" + (dir ? 0 : Files.size(local(p))) + "}");
                    }
                    break;
                }
                // The overwrite field is ignored and an existing file is replaced at close, while
                // real DBFS create fails with RESOURCE_ALREADY_EXISTS when the file exists and
                // overwrite is not true.
                case "/api/2.0/dbfs/create": {
                    int handle = ids.incrementAndGet();
                    open.put(handle, new ByteArrayOutputStream());
                    openPaths.put(handle, path);
                    reply(ex, 200, "{\"handle\":" + handle + "}");
                    break;
                }
                case "/api/2.0/dbfs/add-block":
                    open.get(Integer.valueOf(field(body, "handle"))).write(Base64.getDecoder().decode(field(body, "data")));
                    reply(ex, 200, "{}");
                    break;
                case "/api/2.0/dbfs/close": {
                    int handle = Integer.parseInt(field(body, "handle"));
                    write(openPaths.remove(handle), open.remove(handle).toByteArray());
                    reply(ex, 200, "{}");
                    break;
                }
                // As with create, overwrite is ignored here, and the 1 MB limit that real DBFS
                // puts on inline contents is not checked.
                case "/api/2.0/dbfs/put":
                    write(path, Base64.getDecoder().decode(field(body, "contents")));
                    reply(ex, 200, "{}");
                    break;
                // A directory is removed with everything in it whatever the recursive field says;
                // real DBFS refuses to delete a non-empty directory unless recursive is true.
                case "/api/2.0/dbfs/delete": {
                    Path p = local(path);
                    if (Files.isDirectory(p)) {
                        try (var walk = Files.walk(p)) {
                            for (Path f : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(f);
                        }
                    } else {
                        Files.deleteIfExists(p);
                    }
                    reply(ex, 200, "{}");
                    break;
                }
                // Nothing is created, unlike the Workspace API, whose mkdirs creates the folder
                // and any missing parents.
                case "/api/2.0/workspace/mkdirs":
                    reply(ex, 200, "{}");
                    break;
                // Format, language and overwrite are ignored and an existing notebook is replaced,
                // whereas the Workspace API refuses an existing path unless overwrite is true.
                case "/api/2.0/workspace/import":
                    notebooks.put(path, Base64.getDecoder().decode(field(body, "content")));
                    reply(ex, 200, "{}");
                    break;
                case "/api/2.0/workspace/delete": {
                    boolean removed = notebooks.remove(path) != null;
                    reply(ex, removed ? 200 : 404, removed ? "{}"
                            : "{\"error_code\":\"RESOURCE_DOES_NOT_EXIST\",\"message\":\"Path (" + path + ") doesn't exist.\"}");
                    break;
                }
                case "/api/2.1/jobs/runs/submit": {
                    String id = String.valueOf(ids.incrementAndGet());
                    String file = field(body, "python_file"), notebook = field(body, "notebook_path");
                    byte[] script = file != null ? Files.readAllBytes(local(file.replaceFirst("^dbfs:", ""))) : notebooks.get(notebook);
                    if (script == null) {
                        reply(ex, 400, "{\"error_code\":\"INVALID_PARAMETER_VALUE\",\"message\":\"No script at " + (file != null ? file : notebook) + "\"}");
                        break;
                    }
                    runs.add(new String(script, StandardCharsets.UTF_8));
                    runPolls.put(id, 0);
                    reply(ex, 200, "{\"run_id\":" + id + "}");
                    break;
                }
                case "/api/2.1/jobs/runs/get": {
                    Integer polls = runPolls.computeIfPresent(params.get("run_id"), (k, n) -> n + 1);
                    if (polls == null) {
                        reply(ex, 400, "{\"error_code\":\"INVALID_PARAMETER_VALUE\",\"message\":\"Run " + params.get("run_id") + " does not exist.\"}");
                    } else {
                        reply(ex, 200, "{\"run_id\":" + params.get("run_id") + ",\"state\":" + (polls == 1
                                ? "{\"life_cycle_state\":\"PENDING\",\"state_message\":\"Waiting for cluster\"}"
                                : "{\"life_cycle_state\":\"TERMINATED\",\"result_state\":\"SUCCESS\",\"state_message\":\"\"}") + "}");
                    }
                    break;
                }
                default:
                    reply(ex, 404, "{\"error_code\":\"ENDPOINT_NOT_FOUND\",\"message\":\"No API found for '" + api + "'\"}");
            }
        } catch (Exception e) {
            reply(ex, 500, "{\"error_code\":\"INTERNAL_ERROR\",\"message\":" + quote(String.valueOf(e)) + "}");
        }
    }

    private void write(String path, byte[] data) throws IOException {
        Path p = local(path);
        Files.createDirectories(p.getParent());
        Files.write(p, data);
    }

    /** Client-credentials grant: Basic client auth or client_id/client_secret in the form. */
    private void token(HttpExchange ex, String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String id = form.get("client_id"), secret = form.get("client_secret");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            id = pair[0];
            secret = pair.length > 1 ? pair[1] : null;
        }
        if (!"client_credentials".equals(form.get("grant_type"))) {
            reply(ex, 400, "{\"error\":\"unsupported_grant_type\",\"error_description\":\"Only client_credentials is supported\"}");
        } else if (id == null || secret == null || !secret.equals(clients.get(id))) {
            reply(ex, 401, "{\"error\":\"invalid_client\",\"error_description\":\"Client authentication failed\"}");
        } else {
            reply(ex, 200, "{\"access_token\":" + quote(token) + ",\"token_type\":\"Bearer\",\"expires_in\":3600}");
        }
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
