/*
 * Inserts three rows as one batch with the upload API on, once per storage target, then checks the
 * rows through direct JDBC and checks that the storage holds no file afterwards. Each test gets a
 * new server, a new REST server and a new up table. The Azure and S3 cases first create a
 * container or bucket under a random name in a local emulator and map a mount path to it on the
 * REST server; they are skipped when the emulator's port is closed.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Batch INSERT through the upload API: a CSV file put on DBFS, in an Azure Blob container
 * (azurite) or in an S3 bucket (s3rver), loaded with read_files, then deleted. azurite and s3rver
 * are started by .ci/run (ports 10000 and 4568); without them those cases are skipped.
 */
class DatabricksCloudUploadTest {
    /** The storage emulator's well-known development account key. */
    static final String AZURITE_KEY = "Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==";
    /**
     * Created anew for each test, so each test starts with an empty up table.
     */
    DatabricksServer server;
    WorkspaceRestServer rest;

    @BeforeEach
    void start() throws Exception {
        server = new DatabricksServer(0, "dapi-test", false);
        rest = new WorkspaceRestServer(0, "dapi-test");
        // The server resolves file paths through the REST server's local storage, so files
        // uploaded there can be read.
        server.setFiles(rest::localFile);
        try (Connection c = server.openDatabase(); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE `default`.up (id INT, name VARCHAR(20), price DECIMAL(10,2))");
        }
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
        rest.stop();
    }

    /**
     * A TCP connect to the port counts as running, and any failure counts as not running.
     */
    static boolean listening(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Three rows through the upload API; the rows must arrive and the uploaded file be gone. */
    void insertBatch(String... props) throws Exception {
        DatabricksDataContext ctx = DatabricksSessionTest.open(server, props);
        SqlStatement insert = SqlStatement.parse("INSERT INTO up (id, name, price) VALUES (?, ?, ?)");
        DbCursor cursor = ctx.createCursor(new SqlCommand(insert, 0));
        for (int i = 1; i <= 3; i++) {
            ExecuteOptions row = new ExecuteOptions();
            row.add(new NamedValue("@p1", i));
            // Each name holds a comma, backticks, double quotes and a newline, which the CSV must
            // carry without splitting fields or rows.
            row.add(new NamedValue("@p2", "it,em `" + i + "` \"q\"\nline"));
            // Row i gets price i.25, so row 2 stores 2.25.
            row.add(new NamedValue("@p3", new java.math.BigDecimal(i + ".25")));
            ctx.addBatchWithParams(cursor, insert, row);
        }
        // Each of the three rows reports 1.
        assertArrayEquals(new int[] {1, 1, 1}, ctx.executeBatch());
        ctx.disconnect();
        List<String> rows = new ArrayList<>();
        try (Connection c = server.openDatabase(); Statement st = c.createStatement();
                ResultSet rs = st.executeQuery("SELECT id, name, price FROM `default`.up ORDER BY id")) {
            while (rs.next()) rows.add(rs.getInt(1) + "|" + rs.getString(2) + "|" + rs.getBigDecimal(3));
        }
        // Reading back with getString shows each name stored exactly as it was bound.
        assertEquals(List.of("1|it,em `1` \"q\"\nline|1.25", "2|it,em `2` \"q\"\nline|2.25", "3|it,em `3` \"q\"\nline|3.25"), rows);
    }

    /** Setup on azurite: a container anyone may read (SharedKey-signed create), and its blob names. */
    static final class AzuriteContainer {
        /**
         * Creates the container with a request signed by the account key and marks it public, so
         * list can run unsigned.
         */
        static void create(String endpoint, String account, String key, String container) throws Exception {
            String date = java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC));
            // The string to sign is the verb, empty standard header fields, the two x-ms headers
            // in name order, and the resource; the account appears twice because it is both the
            // signer and the first segment of the endpoint path.
            String toSign = "PUT\n\n\n\n\n\n\n\n\n\n\n\nx-ms-blob-public-access:container\nx-ms-date:" + date
                    + "\nx-ms-version:2021-08-06\n/" + account + "/" + account + "/" + container + "\nrestype:container";
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            // The base64 key is decoded before keying HMAC-SHA256, and the signature is the base64
            // of the MAC.
            mac.init(new javax.crypto.spec.SecretKeySpec(java.util.Base64.getDecoder().decode(key), "HmacSHA256"));
            String signature = java.util.Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            int status = java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(
                    java.net.URI.create(endpoint + "/" + container + "?restype=container"))
                    .header("x-ms-blob-public-access", "container").header("x-ms-date", date).header("x-ms-version", "2021-08-06")
                    .header("Authorization", "SharedKey " + account + ":" + signature)
                    .PUT(java.net.http.HttpRequest.BodyPublishers.noBody()).build(), java.net.http.HttpResponse.BodyHandlers.discarding()).statusCode();
            // Any status other than 201 fails the test, so the container name must be new.
            assertEquals(201, status);
        }

        /**
         * Lists blob names with an unsigned request, taking each <Name> element's text by regex.
         */
        static List<String> list(String endpoint, String container) throws Exception {
            String xml = java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(
                    java.net.URI.create(endpoint + "/" + container + "?restype=container&comp=list")).GET().build(),
                    java.net.http.HttpResponse.BodyHandlers.ofString()).body();
            List<String> names = new ArrayList<>();
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("<Name>([^<]*)</Name>").matcher(xml);
            while (m.find()) names.add(m.group(1));
            return names;
        }
    }

    @Test
    void uploadToDbfs() throws Exception {
        insertBatch("UseUploadApi", "TRUE", "RestEndpoint", "http://127.0.0.1:" + rest.getPort());
        // The upload folder exists but is empty, so the uploaded CSV was deleted after loading.
        assertTrue(rest.exists("/FileStore/uploads"));
        assertFalse(java.nio.file.Files.list(rest.localFile("/FileStore/uploads")).findAny().isPresent());
    }

    @Test
    void uploadToAzureBlob() throws Exception {
        Assumptions.assumeTrue(listening(10000), "azurite is not running on 127.0.0.1:10000");
        // Eight characters of a random UUID keep container names from clashing across runs.
        String container = "up" + UUID.randomUUID().toString().substring(0, 8);
        String endpoint = "http://127.0.0.1:10000/devstoreaccount1";
        AzuriteContainer.create(endpoint, "devstoreaccount1", AZURITE_KEY, container);
        String mount = "/mnt/CloudStorage/AzureBlobStorage/devstoreaccount1/" + container;
        // Maps this mount path to the container on the emulator.
        rest.mount(mount, endpoint + "/" + container);
        insertBatch("UseUploadApi", "TRUE", "RestEndpoint", "http://127.0.0.1:" + rest.getPort(), "HTTPPath", "sql/protocolv1/o/1/0101-abc",
                "CloudStorageType", "Azure Blob storage", "AzureStorageAccount", "devstoreaccount1", "AzureAccessKey", AZURITE_KEY,
                "AzureBlobContainer", container, "AzureBlobEndpoint", endpoint);
        // No blob remains after the batch.
        assertEquals(List.of(), AzuriteContainer.list(endpoint, container));
    }

    @Test
    void uploadToS3() throws Exception {
        Assumptions.assumeTrue(listening(4568), "s3rver is not running on 127.0.0.1:4568");
        String bucket = "up" + UUID.randomUUID().toString().substring(0, 8);
        java.net.http.HttpClient http = java.net.http.HttpClient.newHttpClient();
        java.net.URI uri = java.net.URI.create("http://127.0.0.1:4568/" + bucket);
        // PUT on the bucket URL creates the bucket; the response status is not checked.
        http.send(java.net.http.HttpRequest.newBuilder(uri).PUT(java.net.http.HttpRequest.BodyPublishers.noBody()).build(),
                java.net.http.HttpResponse.BodyHandlers.discarding());
        rest.mount("/mnt/CloudStorage/AWSS3/" + bucket, uri.toString());
        insertBatch("UseUploadApi", "TRUE", "RestEndpoint", "http://127.0.0.1:" + rest.getPort(), "HTTPPath", "sql/protocolv1/o/1/0101-abc",
                "CloudStorageType", "AWS S3", "AWSAccessKey", "S3RVER", "AWSSecretKey", "S3RVER", "AWSS3Bucket", bucket,
                "AWSRegion", "us-east-1", "AWSS3Endpoint", "http://127.0.0.1:4568");
        String listing = http.send(java.net.http.HttpRequest.newBuilder(uri).GET().build(), java.net.http.HttpResponse.BodyHandlers.ofString()).body();
        // A listing with no <Key> element means the bucket holds no objects.
        assertFalse(listing.contains("<Key>"), listing);
    }
}
