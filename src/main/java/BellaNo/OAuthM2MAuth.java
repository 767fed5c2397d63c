/*
 * Gets a bearer token for a service principal through the OAuth client-credentials grant.
 * configure has to run first: it rejects a missing client id or secret and fixes tokenEndpoint,
 * the only state getAccessToken reads. getAccessToken hands the credentials to the static
 * requestToken, which posts the form, reads the JSON reply and turns every failure into
 * ColumnException.
 */
package BellaNo;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

/**
 * Machine-to-machine OAuth sign-in: a service principal's client id and secret are traded for a
 * bearer token with a client-credentials POST to the workspace's token endpoint (OAuthLevel
 * "Account": the account's endpoint, with OAuthAccountId). The OAuthTokenEndpoint property
 * names the endpoint outright.
 */
public class OAuthM2MAuth {
    private final String level;
    private final String clientId;
    private final String clientSecret;
    /**
     * Null until configure sets it.
     */
    private String tokenEndpoint;

    public OAuthM2MAuth(String level, String clientId, String clientSecret) {
        this.level = level;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public void configure(ConnectionInfo info) throws ColumnException {
        if (Strings.isNullOrEmpty(clientId) || Strings.isNullOrEmpty(clientSecret)) {
            throw new ColumnException("[OAuthM2MAuth]", "The connection properties OAuthClientId and OAuthClientSecret cannot be empty");
        }
        // An explicit OAuthTokenEndpoint wins; neither the level, OAuthAccountId nor Server is
        // then read.
        tokenEndpoint = info.getProperty("OAuthTokenEndpoint");
        if (!Strings.isNullOrEmpty(tokenEndpoint)) {
            return;
        }
        // Account matches in any letter case; every other level builds the endpoint from Server.
        if (Strings.equalsIgnoreCase(level, "Account")) {
            String accountId = info.getProperty("OAuthAccountId");
            if (Strings.isNullOrEmpty(accountId)) {
                throw new ColumnException("[OAuthM2MAuth]", "The connection property OAuthAccountId cannot be empty");
            }
            tokenEndpoint = "https://accounts.cloud.databricks.com/oidc/accounts/" + accountId + "/v1/token";
        } else {
            String server = info.getProperty("Server");
            if (Strings.isNullOrEmpty(server)) {
                throw new ColumnException("[OAuthM2MAuth]", "The connection property Server cannot be empty");
            }
            server = server.replaceFirst("^[a-zA-Z]+://", "").replaceAll("/+$", "");
            tokenEndpoint = "https://" + server + "/oidc/v1/token";
        }
    }

    public String getAccessToken() throws ColumnException {
        // Credentials travel as HTTP Basic, Base64 of id:secret in UTF-8, so the form holds only
        // the grant type and scope.
        String basic = Base64.getEncoder().encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
        return requestToken(tokenEndpoint, "grant_type=client_credentials&scope=all-apis", "Basic " + basic);
    }

    static String formValue(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * POSTs the form to the token endpoint and returns the access_token of the JSON reply. A reply
     * other than 200, or one without a token, is an error carrying the server's description.
     */
    static String requestToken(String endpoint, String form, String authorization) throws ColumnException {
        HttpResponse<String> response;
        try {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(endpoint))
                    .timeout(Duration.ofSeconds(60))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .header("Accept", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(form));
            if (authorization != null) {
                request.header("Authorization", authorization);
            }
            // A new client is built per call: 30 seconds to connect, 60 for the whole request.
            response = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build()
                    .send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (Exception e) {
            // Any failure before a reply, such as a null or malformed endpoint, a refused
            // connection or a timeout, ends here.
            throw new ColumnException("[OAuth]", "Failed to request an access token from " + endpoint + ", error: " + Strings.errorMessage(e), e);
        }
        String token = null;
        String description = null;
        try {
            JsonReader reader = new JsonReader(null, null);
            reader.load(response.body());
            JsonNode node = reader.selectNode("/access_token");
            token = node == null ? null : Strings.stripQuotes(node.getValue(), true);
            // error_description is preferred; error is read only when it is absent.
            node = reader.selectNode("/error_description");
            if (node == null) {
                node = reader.selectNode("/error");
            }
            description = node == null ? null : Strings.stripQuotes(node.getValue(), true);
        } catch (ColumnException e) {
            // A body that is not JSON leaves token null, so the check below fails with the raw
            // body as the message.
            description = response.body();
        }
        // A token on a non-200 reply is still rejected; e.g. a 401 carrying error invalid_client
        // gives Failed to get an access token (HTTP 401): invalid_client.
        if (response.statusCode() != 200 || Strings.isNullOrEmpty(token)) {
            throw new ColumnException("[OAuth]", "Failed to get an access token (HTTP " + response.statusCode() + "): "
                    + Strings.valueOrDefault(description, "no access_token in the reply"));
        }
        return token;
    }
}
