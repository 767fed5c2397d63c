package BellaNo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Client of a bucket cloud store. Each call is an HTTP POST of form fields to URL/api/NAME and
 * answers JSON; a file's presence is asked with HEAD URL/file/BUCKET/NAME. The service address is
 * the URL setting (config("URL=...")). Listings fill getBuckets() and getItems(); a listing that
 * starts without a marker (files) or token (versions) begins a new item list, and each page sets
 * the marker or token to where the next page starts. Failures throw CipherException 600.
 */
class BucketStore extends ComponentBase {
    private String url = "";
    private final Vector buckets = new Vector();
    private final Vector items = new Vector();
    private String delimiter = "";
    private String prefix = "";
    private String marker = "";
    private String nextMarker = "";
    private String nextToken = "";

    public BucketStore(Object parent, Object listener) {
        super(parent, listener);
    }

    @Override
    protected String handleSetting(SettingAccessor sa) throws CipherException {
        if (sa.matches("URL")) {
            if (sa.isGet()) return url;
            url = sa.getValue().trim();
            return "";
        }
        return super.handleSetting(sa);
    }

    public int lengthOf(String s) {
        return s == null ? 0 : s.length();
    }

    /** Compares case-sensitively; null counts as "". */
    public int compareText(String a, String b) {
        return (a == null ? "" : a).compareTo(b == null ? "" : b);
    }

    public Vector getBuckets() {
        return buckets;
    }

    public Vector getItems() {
        return items;
    }

    public String getNextMarker() {
        return nextMarker;
    }

    public String getNextToken() {
        return nextToken;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public void listBuckets() {
        buckets.clear();
        for (JsonNode b : child(call("list_buckets"), "buckets").getChildren()) {
            buckets.add(new BucketInfo(text(b, "bucketName"), text(b, "bucketId")));
        }
    }

    /** Creates a bucket and returns its id; an empty type means private. */
    public String createBucket(String name, String type) {
        return text(call("create_bucket", "bucketName", name, "bucketType", lengthOf(type) == 0 ? "allPrivate" : type), "bucketId");
    }

    public void deleteBucket(String bucketId) {
        call("delete_bucket", "bucketId", bucketId);
    }

    /** One page of file names from the marker on, filtered by prefix and delimiter. */
    public void listObjects(String bucketId) {
        if (lengthOf(marker) == 0) items.clear();
        JsonNode r = call("list_file_names", "bucketId", bucketId, "startFileName", marker, "prefix", prefix, "delimiter", delimiter);
        addItems(r);
        nextMarker = text(r, "nextFileName");
        marker = nextMarker;
    }

    /** One page of all file versions, unfinished uploads included, from the token on. */
    public void listUploads(String bucketId) {
        if (lengthOf(nextToken) == 0) items.clear();
        JsonNode r = call("list_file_versions", "bucketId", bucketId, "startFileId", nextToken);
        addItems(r);
        nextToken = text(r, "nextFileId");
    }

    public void createObject(String bucketId, String path) {
        call("create_file", "bucketId", bucketId, "fileName", path);
    }

    public void deleteObject(String bucketId, String path) {
        call("delete_file", "bucketId", bucketId, "fileName", path);
    }

    public void deletePath(String bucketName, String path) {
        call("delete_file_by_bucket_name", "bucketName", bucketName, "fileName", path);
    }

    public boolean objectExists(String bucketName, String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url + "/file/" + encode(bucketName) + "/" + encode(path)).openConnection();
            c.setRequestMethod("HEAD");
            int status = c.getResponseCode();
            c.disconnect();
            if (status == 404) return false;
            if (status == 200) return true;
            throw new CipherException(600, "HTTP " + status + " for " + bucketName + "/" + path);
        } catch (java.io.IOException e) {
            throw new CipherException(600, CipherException.messageOf(e));
        }
    }

    public void moveObject(String fileId, String newBucketId, String newPath) {
        call("move_file", "fileId", fileId, "destinationBucketId", newBucketId, "fileName", newPath);
    }

    public void abortListedItem(String fileId) {
        call("cancel_large_file", "fileId", fileId);
    }

    public void removeListedItem(String fileId) {
        call("delete_file_version", "fileId", fileId);
    }

    private void addItems(JsonNode r) {
        for (JsonNode f : child(r, "files").getChildren()) {
            items.add(new ListedItem(text(f, "fileName"), text(f, "fileId"), text(f, "action")));
        }
    }

    /** Posts the name/value pairs to api/op and returns the parsed answer. */
    private JsonNode call(String op, String... fields) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(encode(fields[i])).append('=').append(encode(fields[i + 1] == null ? "" : fields[i + 1]));
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url + "/api/" + op).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(body);
                in.close();
            }
            JsonReader reader = new JsonReader(this, null);
            reader.load(body.toString(StandardCharsets.UTF_8));
            JsonNode root = reader.selectNode("/");
            if (status >= 400) {
                throw new CipherException(600, text(root, "code") + ": " + text(root, "message"));
            }
            return root;
        } catch (java.io.IOException | ColumnException e) {
            throw new CipherException(600, op + ": " + CipherException.messageOf(e));
        }
    }

    private static JsonNode child(JsonNode node, String name) {
        for (JsonNode c : node.getChildren()) {
            if (c.getName().equals(name)) return c;
        }
        return new JsonNode(name, "");
    }

    /** A member's text without quotes; "" when missing or null. */
    private static String text(JsonNode node, String name) {
        String v = child(node, name).getValue();
        return "null".equals(v) ? "" : Strings.stripQuotes(v, true);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
