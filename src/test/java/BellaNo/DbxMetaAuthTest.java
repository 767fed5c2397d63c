/*
 * Checks the OAuth client-credentials sign-in schemes against a token endpoint that a JDK
 * HttpServer serves on loopback. Each test gets a new server whose handler records the last form
 * fields and Authorization header in fields the assertions read afterwards. The handler accepts
 * the client either by HTTP Basic credentials or by a client_secret form field. signIn runs
 * DatabricksDataContext.configure with the chosen AuthScheme and returns the stored password,
 * which must be the access token.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Token sign-in against a client-credentials token endpoint on loopback. */
class DbxMetaAuthTest {
    private HttpServer server;
    /**
     * Filled by the handler on each request and read by the test thread after the call returns.
     */
    private final Map<String, String> lastForm = new HashMap<>();
    private String lastAuthorization;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system choose a free port, which info() reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/token", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            lastForm.clear();
            // Splits the form body on & and on the first = of each pair, URL-decoding only the
            // values.
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                lastForm.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            lastAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
            String basic = "Basic " + Base64.getEncoder().encodeToString("app:s3cret".getBytes(StandardCharsets.UTF_8));
            // Either credential path is accepted, so the M2M and Azure tests differ only in how
            // the secret is sent.
            boolean known = basic.equals(lastAuthorization) || "s3cret".equals(lastForm.get("client_secret"));
            // The client must decode the JSON escape in access_token for the tests to see tok-1.
            byte[] reply = (known ? "{\"access_token\":\"tok-\\u0031\",\"token_type\":\"Bearer\",\"expires_in\":3600}"
                    : "{\"error\":\"invalid_client\",\"error_description\":\"Client authentication failed\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // A 401 with the error body lets the failing test check that both the status and
            // error_description reach the exception message.
            exchange.sendResponseHeaders(known ? 200 : 401, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private ConnectionInfo info() {
        ConnectionInfo info = new ConnectionInfo();
        info.setProperty("Server", "workspace.example");
        // OAuthTokenEndpoint points the token request at the loopback handler.
        info.setProperty("OAuthTokenEndpoint", "http://127.0.0.1:" + server.getAddress().getPort() + "/token");
        return info;
    }

    /** configure() of the data source signs in with the scheme and keeps the token as the password. */
    private static String signIn(ConnectionInfo info, String... properties) throws Exception {
        // HTTPPath is set because configure rejects a missing HTTPPath, as DatabricksSessionTest
        // shows.
        info.setProperty("HTTPPath", "sql/protocolv1/o/1/0101-abc");
        for (int i = 0; i < properties.length; i += 2) {
            info.setProperty(properties[i], properties[i + 1]);
        }
        new DatabricksDataContext(info).configure();
        // The token is kept as the password, under the fixed user name token.
        assertEquals("token", info.getProperty("user"));
        return info.getProperty("password");
    }

    @Test
    void machineToMachineTokenWithBasicClientAuth() throws Exception {
        assertEquals("tok-1", signIn(info(), "AuthScheme", "OAuthM2M", "OAuthClientId", "app", "OAuthClientSecret", "s3cret"));
        assertEquals("client_credentials", lastForm.get("grant_type"));
        assertEquals("all-apis", lastForm.get("scope"));

        // Built directly with the wrong secret and configured from the same settings, so
        // getAccessToken alone makes the failing request.
        OAuthM2MAuth wrong = new OAuthM2MAuth(null, "app", "nope");
        wrong.configure(info());
        ColumnException e = assertThrows(ColumnException.class, wrong::getAccessToken);
        assertTrue(e.getMessage().contains("HTTP 401") && e.getMessage().contains("Client authentication failed"), e.getMessage());
    }

    @Test
    void azureServicePrincipalTokenWithSecretInForm() throws Exception {
        assertEquals("tok-1", signIn(info(), "AuthScheme", "AzureServicePrincipal", "AzureTenantId", "tenant-1",
                "AzureClientId", "app", "AzureClientSecret", "s3cret"));
        // No Authorization header is sent: the Azure scheme puts the client id and secret in the
        // form.
        assertNull(lastAuthorization);
        assertEquals("app", lastForm.get("client_id"));
        assertEquals("2ff814a6-3304-4ab8-85cb-cd0e6f879c1d/.default", lastForm.get("scope"));
        // A client secret given as an empty string is rejected in configure with ColumnException.
        assertThrows(ColumnException.class, () -> new AzurePrincipalAuth("t", "app", "").configure(info()));
    }
}
