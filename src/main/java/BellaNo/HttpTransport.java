/*
 * Carries Thrift calls over HTTP POST: write only fills an in-memory buffer, flush sends that
 * buffer as one request and swaps the read stream for the reply body, and read drains that body.
 * The HttpClient is built by open, which flush calls itself when no client exists, so writing and
 * flushing work without an explicit open. Headers from setHeader go out with every request after
 * the content, agent and authorization headers. Each reply is stored as lastResponse before a
 * non-2xx status is thrown as a TransportException, so the status can still be inspected after a
 * failure.
 */
package BellaNo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Thrift over HTTP(S): what is written is buffered and sent as one POST on flush; the reply body
 * is then read back. User and password go as Basic authorization unless an Authorization header
 * is set. The setting SSLServerCert names the server certificate to trust: PEM text or a PEM
 * file, or * for any certificate; without it the platform's trust store is used.
 */
public class HttpTransport extends ThriftTransport implements HeaderTransport {
    private final String url;
    private final ConnectionProperties parameters;
    private final ConnectionInfo info;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Starts empty so a read before the first flush returns -1 instead of failing.
     */
    private ByteArrayInputStream in = new ByteArrayInputStream(new byte[0]);
    private HttpClient client;
    /**
     * Null until the first reply arrives; kept even when that reply carried an error status.
     */
    private HttpResponseInfo lastResponse;

    public HttpTransport(String url, ConnectionProperties parameters, ConnectionInfo info) {
        this.url = url;
        this.parameters = parameters;
        this.info = info;
    }

    @Override
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public HttpResponseInfo getLastResponse() {
        return lastResponse;
    }

    @Override
    public boolean isOpen() {
        // Open only means a client exists; no connection is made until flush sends.
        return client != null;
    }

    @Override
    public void open() throws ConnectionException {
        try {
            HttpClient.Builder builder = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
                    .connectTimeout(Duration.ofSeconds(30));
            if (url.startsWith("https:")) {
                // Only https URLs get a custom SSL context; for other schemes SSLServerCert is
                // ignored.
                builder.sslContext(sslContext(parameters.getProperty("SSLServerCert")));
            }
            client = builder.build();
        } catch (Exception e) {
            throw new TransportException("Cannot open " + url + ": " + e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        // Dropping the client only marks the transport closed; buffered output and unread reply
        // bytes stay, and the next flush reopens.
        client = null;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws ConnectionException {
        // Reads from the last reply body; once drained it returns -1 until the next flush.
        return in.read(buffer, offset, length);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws ConnectionException {
        out.write(buffer, offset, length);
    }

    @Override
    public void flush() throws ConnectionException {
        if (client == null) {
            open();
        }
        byte[] body = out.toByteArray();
        // The buffer is cleared before sending, so a failed request loses its body and the next
        // flush starts fresh.
        out.reset();
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/x-thrift")
                .header("Accept", "application/x-thrift")
                .POST(HttpRequest.BodyPublishers.ofByteArray(body));
        String agent = info == null ? null : info.getProperty("UserAgent");
        if (!Strings.isNullOrEmpty(agent)) {
            request.header("User-Agent", agent);
        }
        // Basic authorization is added only with a user property and no custom Authorization
        // header; e.g. user u without password sends Base64 of "u:".
        if (!headers.containsKey("Authorization") && parameters.getProperty("user") != null) {
            String pair = parameters.getProperty("user") + ":" + Strings.valueOrDefault(parameters.getProperty("password"), "");
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8)));
        }
        // Builder.header appends values, so a custom name matching one set above adds a second
        // value.
        headers.forEach(request::header);
        HttpResponse<byte[]> response;
        try {
            response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (Exception e) {
            // Restores the interrupt flag cleared by catching InterruptedException, so callers
            // still see the interruption.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            throw new TransportException("HTTP request to " + url + " failed: " + e.getMessage(), e);
        }
        lastResponse = new HttpResponseInfo(response.statusCode(),
                response.statusCode() == 200 ? null : new String(response.body(), StandardCharsets.UTF_8));
        Exception error = lastResponse.getError();
        if (error != null) {
            // The HttpStatusException is kept as the cause, so callers can reach its status code.
            throw new TransportException(error.getMessage(), error);
        }
        in = new ByteArrayInputStream(response.body());
    }

    private static SSLContext sslContext(String serverCert) throws Exception {
        SSLContext context = SSLContext.getInstance("TLS");
        if (Strings.isNullOrEmpty(serverCert)) {
            context.init(null, null, null);
            return context;
        }
        TrustManager[] managers;
        if (serverCert.trim().equals("*")) {
            managers = new TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
        } else {
            // Text containing -----BEGIN is inline PEM; anything else is read as a file path, and
            // a missing file fails open with a TransportException.
            byte[] pem = serverCert.contains("-----BEGIN") ? serverCert.getBytes(StandardCharsets.US_ASCII)
                    : Files.readAllBytes(new File(serverCert).toPath());
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with nulls creates an empty in-memory store to fill.
            store.load(null, null);
            // Each certificate gets its own alias server0, server1, and so on, so every
            // certificate of a PEM bundle is trusted.
            int i = 0;
            for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(pem))) {
                store.setCertificateEntry("server" + i++, c);
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The resulting managers trust only this store's certificates, not the platform's
            // defaults.
            factory.init(store);
            managers = factory.getTrustManagers();
        }
        context.init(null, managers, null);
        return context;
    }
}
