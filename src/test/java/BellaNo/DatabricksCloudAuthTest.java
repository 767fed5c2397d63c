/*
 * Opens sessions under several auth schemes against a server that accepts only the token the local
 * token endpoint issues, and checks each session with a query. The Token property "unused" would
 * be refused by the server, so a working query shows that the scheme's own token was sent.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * OAuthM2M and AzureServicePrincipal get a bearer token from their token endpoint and the
 * session is opened with it; OAuthU2M sends the access token it is given.
 */
class DatabricksCloudAuthTest {
    /**
     * Opens with the given name/value property pairs, expects SELECT 41 + 1 to read as 42 through
     * Number, and disconnects.
     */
    static void query(DatabricksServer server, String... props) throws Exception {
        DatabricksDataContext ctx = DatabricksSessionTest.open(server, props);
        DbResultSet rs = DatabricksQueryTest.query(ctx, "SELECT 41 + 1");
        assertTrue(rs.next());
        assertEquals(42, ((Number) rs.getObject(0)).intValue());
        ctx.disconnect();
    }

    @Test
    void bearerTokenSchemesOpenTheSession() throws Exception {
        DatabricksServer server = new DatabricksServer(0, "dapi-issued", false);
        WorkspaceRestServer tokens = new WorkspaceRestServer(0, "dapi-issued");
        // Registers the client id and secret that the M2M and service principal logins present;
        // the "nope" secret is refused.
        tokens.addClient("app", "s3cret");
        String base = "http://127.0.0.1:" + tokens.getPort();
        try {
            query(server, "Token", "unused", "AuthScheme", "OAuthM2M", "OAuthTokenEndpoint", base + "/oidc/v1/token",
                    "OAuthClientId", "app", "OAuthClientSecret", "s3cret");
            query(server, "Token", "unused", "AuthScheme", "AzureServicePrincipal", "OAuthTokenEndpoint", base + "/tenant-1/oauth2/v2.0/token",
                    "AzureTenantId", "tenant-1", "AzureClientId", "app", "AzureClientSecret", "s3cret");
            query(server, "Token", "unused", "AuthScheme", "OAuthU2M", "OAuthAccessToken", "dapi-issued");

            ColumnException wrongSecret = assertThrows(ColumnException.class, () -> query(server, "AuthScheme", "OAuthM2M",
                    "OAuthTokenEndpoint", base + "/oidc/v1/token", "OAuthClientId", "app", "OAuthClientSecret", "nope"));
            assertTrue(wrongSecret.getMessage().contains("Client authentication failed"), wrongSecret.getMessage());
            // AzureAD with a token the server does not accept fails with ColumnException.
            assertThrows(ColumnException.class, () -> query(server, "AuthScheme", "AzureAD", "OAuthAccessToken", "stale"));
        } finally {
            server.stop();
            tokens.stop();
        }
    }
}
