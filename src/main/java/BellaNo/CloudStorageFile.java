/*
 * Uploads a file to Azure Blob Storage or Amazon S3 with java.net.http and signs each request
 * itself. forAzure and forS3 pick the subclass, and callers then send data with upload and end
 * with finish, or remove the file with delete. Azure sends each upload as its own block and
 * commits them in complete, while S3 collects uploads in memory and sends one PUT from finish.
 * Requests sent through sendAsync report start, success and failure to the listener, whereas the
 * Azure commit is sent synchronously and throws on failure.
 */
package BellaNo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A file in cloud storage (an Azure blob or an S3 object), written and deleted asynchronously:
 * each upload or delete reports to the listener when it ends. The storage is reached at its
 * public host, or at the AzureBlobEndpoint (path-style, with the account: http://host/account)
 * or AWSS3Endpoint (path-style: http://host) property when it is set.
 */
public abstract class CloudStorageFile {
    /**
     * One HTTP client shared by every instance.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    /**
     * Has to be set before a send starts: a send made with no listener reports nothing.
     */
    protected TransferListener listener;

    public static CloudStorageFile forAzure(AzureUploadRequest request, ConnectionInfo info) {
        return new AzureBlob(request, info);
    }

    public static CloudStorageFile forS3(S3UploadRequest request, ConnectionInfo info) throws ColumnException {
        return new S3Object(request, info);
    }

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    /** Sends (or for S3 adds) the stream's bytes; the transfer reports to the listener. */
    public abstract void upload(InputStream data) throws Exception;

    /** No more data follows. */
    public abstract void finish() throws Exception;

    /** Deletes the remote file; the deletion reports to the listener. */
    public abstract void delete() throws Exception;

    /** Sends the request in the background; a 2xx reply completes the transfer, anything else fails it. */
    protected void sendAsync(HttpRequest request, String what) {
        // onStarted fires on the caller's thread before the request goes out; onCompleted or
        // onFailed fires later on whichever thread completes the reply.
        if (listener != null) {
            listener.onStarted();
        }
        CompletableFuture<HttpResponse<String>> reply = HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString());
        reply.whenComplete((response, error) -> {
            if (listener == null) {
                return;
            }
            // A transport error and a non-2xx status both fail the transfer; e.g. 404 / 100 = 4
            // fails, while 201 / 100 = 2 passes.
            if (error != null) {
                listener.onFailed(new ColumnException("[DeleteUploadedFile]", what + " failed: " + Strings.errorMessage(error)));
            } else if (response.statusCode() / 100 != 2) {
                listener.onFailed(new ColumnException("[DeleteUploadedFile]", what + " failed (HTTP " + response.statusCode() + "): " + response.body()));
            } else {
                listener.onCompleted();
            }
        });
    }

    protected static HttpResponse<String> send(HttpRequest request) throws Exception {
        return HTTP.send(request, HttpResponse.BodyHandlers.ofString());
    }

    /** folder (slashes trimmed) and fileName as one key. */
    protected static String objectKey(String folder, String fileName) {
        // Strips leading and trailing slashes so one slash joins folder and name; e.g. folder
        // "/in/" and file "a.csv" give "in/a.csv", and a null or all-slash folder gives just the
        // file name.
        String prefix = folder == null ? "" : folder.replaceAll("^/+|/+$", "");
        return prefix.isEmpty() ? fileName : prefix + "/" + fileName;
    }

    /** Percent-encodes each path segment as RFC 3986 asks (unreserved characters stay). */
    protected static String encodePath(String path) {
        StringBuilder sb = new StringBuilder();
        // The -1 limit keeps empty segments, so leading, trailing and doubled slashes survive in
        // the encoded path.
        for (String segment : path.split("/", -1)) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            // URLEncoder does form encoding, so its + for space, literal * and encoded ~ become
            // %20, %2A and ~; e.g. "my file~1" becomes "my%20file~1".
            sb.append(URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~"));
        }
        return sb.toString();
    }

    protected static byte[] hmac(byte[] key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    protected static String hostHeader(URI uri) {
        int port = uri.getPort();
        boolean defaultPort = port == -1 || port == ("https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80);
        return defaultPort ? uri.getHost() : uri.getHost() + ":" + port;
    }

    /** A block blob written block by block (Put Block) and committed with Put Block List; SharedKey signed. */
    static final class AzureBlob extends CloudStorageFile implements CommittableUpload {
        /**
         * Storage service version, sent as x-ms-version and signed with it.
         */
        private static final String VERSION = "2021-08-06";
        /**
         * RFC 1123 style date in GMT with English day and month names, whatever the default
         * locale.
         */
        private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        private final String account;
        private final byte[] key;
        private final String url;
        /**
         * Block ids in the order upload assigned them; complete commits them in this order, and
         * the lock keeps ids distinct when uploads run on several threads.
         */
        private final List<String> blockIds = new ArrayList<>();

        AzureBlob(AzureUploadRequest request, ConnectionInfo info) {
            this.account = request.account;
            // The account key arrives base64-encoded; the decoded bytes are the HMAC key.
            this.key = Base64.getDecoder().decode(request.accessKey);
            String endpoint = info.getProperty("AzureBlobEndpoint");
            if (Strings.isNullOrEmpty(endpoint)) {
                endpoint = "https://" + request.account + ".blob.core.windows.net";
            }
            // The blob URL is endpoint/container/key, with trailing slashes dropped from the
            // endpoint and each path segment percent-encoded.
            this.url = endpoint.replaceAll("/+$", "") + "/" + encodePath(request.container + "/" + objectKey(request.folder, request.fileName));
        }

        @Override
        public void upload(InputStream data) throws Exception {
            // The whole stream is read into memory and becomes one block.
            byte[] bytes = data.readAllBytes();
            String blockId;
            synchronized (blockIds) {
                // Ids are base64 of "block-" and the zero-padded index, so every id has the same
                // length; e.g. the third block is the base64 of block-00000002.
                blockId = Base64.getEncoder().encodeToString(String.format("block-%08d", blockIds.size()).getBytes(StandardCharsets.US_ASCII));
                blockIds.add(blockId);
            }
            // The id is URL-encoded because base64 may contain +, / and =; sign decodes it again
            // for the string to sign.
            sendAsync(sign("PUT", "?comp=block&blockid=" + URLEncoder.encode(blockId, StandardCharsets.UTF_8), bytes, ""), "Put Block");
        }

        @Override
        public void finish() {
            // the blocks are committed by complete() once all of them have arrived
        }

        /** Commits the blocks in the order they were sent. */
        @Override
        public void complete() throws Exception {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><BlockList>");
            // Each id is listed as Latest in blockIds order, which is the order upload assigned
            // the ids, not the order the blocks arrived.
            for (String id : blockIds) {
                xml.append("<Latest>").append(id).append("</Latest>");
            }
            xml.append("</BlockList>");
            // Sent synchronously, unlike the blocks, so a failure reaches the caller as an
            // exception.
            HttpResponse<String> response = send(sign("PUT", "?comp=blocklist", xml.toString().getBytes(StandardCharsets.UTF_8), "application/xml"));
            if (response.statusCode() / 100 != 2) {
                throw new ColumnException("[DeleteUploadedFile]", "Put Block List failed (HTTP " + response.statusCode() + "): " + response.body());
            }
        }

        @Override
        public void delete() throws Exception {
            sendAsync(sign("DELETE", "", null, ""), "Delete Blob");
        }

        /**
         * Builds a SharedKey request: the string to sign holds the method, content length and
         * type, the x-ms headers and the canonical resource, and its HMAC-SHA256 under the account
         * key goes into Authorization.
         */
        private HttpRequest sign(String method, String query, byte[] body, String contentType) throws Exception {
            URI uri = URI.create(url + query);
            String date = HTTP_DATE.format(ZonedDateTime.now(ZoneOffset.UTC));
            // Canonical resource: /account plus the raw path, then each query parameter as a
            // lower-cased name and decoded value on its own line, sorted by name through the
            // TreeMap; e.g. ?comp=block&blockid=X adds the lines blockid:X and comp:block.
            StringBuilder resource = new StringBuilder("/").append(account).append(uri.getRawPath());
            TreeMap<String, String> params = new TreeMap<>();
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    params.put(kv[0].toLowerCase(Locale.ROOT), kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            params.forEach((k, v) -> resource.append('\n').append(k).append(':').append(v));
            // An empty or missing body signs an empty Content-Length rather than 0.
            String length = body == null || body.length == 0 ? "" : Integer.toString(body.length);
            // Empty lines stand for the standard headers this request never sets (encoding,
            // language, MD5, date, conditions and range); the date travels in x-ms-date instead.
            String toSign = method + "\n\n\n" + length + "\n\n" + contentType + "\n\n\n\n\n\n\n"
                    + "x-ms-date:" + date + "\nx-ms-version:" + VERSION + "\n" + resource;
            String signature = Base64.getEncoder().encodeToString(hmac(key, toSign));
            HttpRequest.Builder request = HttpRequest.newBuilder(uri)
                    .header("x-ms-date", date)
                    .header("x-ms-version", VERSION)
                    .header("Authorization", "SharedKey " + account + ":" + signature)
                    .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
            // Content-Type is set only when given, matching the empty line signed for it
            // otherwise.
            if (!contentType.isEmpty()) {
                request.header("Content-Type", contentType);
            }
            return request.build();
        }
    }

    /** An S3 object written with one PUT when finish() is called; Signature Version 4 signed. */
    static final class S3Object extends CloudStorageFile {
        /**
         * ISO 8601 basic format, applied to a UTC time.
         */
        private static final DateTimeFormatter AMZ_DATE = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");
        private final String accessKey;
        private final String secretKey;
        private final String region;
        private final URI uri;
        /**
         * Collects every upload until finish sends it all in one PUT; nothing here resets it.
         */
        private final ByteArrayOutputStream data = new ByteArrayOutputStream();

        S3Object(S3UploadRequest request, ConnectionInfo info) throws ColumnException {
            this.accessKey = request.accessKey;
            this.secretKey = request.secretKey;
            // An empty region falls back to the default region, which also picks the public
            // endpoint host.
            this.region = Strings.isNullOrEmpty(request.region) ? AwsRegions.DEFAULT_REGION.getId() : request.region;
            String key = encodePath(objectKey(request.folder, request.fileName));
            String endpoint = info.getProperty("AWSS3Endpoint");
            if (Strings.isNullOrEmpty(endpoint)) {
                // Without a custom endpoint the bucket goes into the host name; with one, the
                // bucket becomes the first path segment.
                this.uri = URI.create("https://" + request.bucket + "." + AwsRegions.getEndpoint(region, true) + "/" + key);
            } else {
                this.uri = URI.create(endpoint.replaceAll("/+$", "") + "/" + encodePath(request.bucket) + "/" + key);
            }
        }

        @Override
        public void upload(InputStream in) throws IOException {
            in.transferTo(data);
        }

        @Override
        public void finish() throws Exception {
            sendAsync(sign("PUT", data.toByteArray()), "Put Object");
        }

        @Override
        public void delete() throws Exception {
            sendAsync(sign("DELETE", null), "Delete Object");
        }

        private HttpRequest sign(String method, byte[] body) throws Exception {
            ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
            String amzDate = AMZ_DATE.format(now);
            String day = amzDate.substring(0, 8);
            // The payload hash covers the exact body, or no bytes for DELETE, and is both sent and
            // signed as x-amz-content-sha256.
            String payloadHash = hex(MessageDigest.getInstance("SHA-256").digest(body == null ? new byte[0] : body));
            // Canonical request: method, raw path, an empty query string, the three signed headers
            // in sorted order, the signed header list and the payload hash.
            String canonical = method + "\n" + uri.getRawPath() + "\n\n"
                    + "host:" + hostHeader(uri) + "\nx-amz-content-sha256:" + payloadHash + "\nx-amz-date:" + amzDate + "\n\n"
                    + "host;x-amz-content-sha256;x-amz-date\n" + payloadHash;
            String scope = day + "/" + region + "/s3/aws4_request";
            String toSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
                    + hex(MessageDigest.getInstance("SHA-256").digest(canonical.getBytes(StandardCharsets.UTF_8)));
            // The signing key comes from chained HMACs over the date, region, service and
            // terminator, starting from AWS4 plus the secret key.
            byte[] signingKey = hmac(hmac(hmac(hmac(("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), day), region), "s3"), "aws4_request");
            String authorization = "AWS4-HMAC-SHA256 Credential=" + accessKey + "/" + scope
                    + ", SignedHeaders=host;x-amz-content-sha256;x-amz-date, Signature=" + hex(hmac(signingKey, toSign));
            return HttpRequest.newBuilder(uri)
                    .header("x-amz-date", amzDate)
                    .header("x-amz-content-sha256", payloadHash)
                    .header("Authorization", authorization)
                    .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body))
                    .build();
        }

        /**
         * Two lowercase hex digits per byte; %02x prints a negative byte as its unsigned value,
         * e.g. -1 gives ff.
         */
        private static String hex(byte[] bytes) {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        }
    }
}
