package BellaNo;

/**
 * Azure service principal sign-in: the tenant's Microsoft identity platform endpoint issues a
 * bearer token for the Azure Databricks resource against the client id and secret. The
 * OAuthTokenEndpoint property names the endpoint outright.
 */
public class AzurePrincipalAuth {
    /** The application id of the Azure Databricks resource, asked for as the token's scope. */
    private static final String RESOURCE_SCOPE = "2ff814a6-3304-4ab8-85cb-cd0e6f879c1d/.default";

    private final String tenantId;
    private final String clientId;
    private final String clientSecret;
    private String tokenEndpoint;

    public AzurePrincipalAuth(String tenantId, String clientId, String clientSecret) {
        this.tenantId = tenantId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public void configure(ConnectionInfo info) throws ColumnException {
        if (Strings.isNullOrEmpty(tenantId) || Strings.isNullOrEmpty(clientId) || Strings.isNullOrEmpty(clientSecret)) {
            throw new ColumnException("[AzurePrincipalAuth]", "The connection properties AzureTenantId, AzureClientId and AzureClientSecret cannot be empty");
        }
        tokenEndpoint = info.getProperty("OAuthTokenEndpoint");
        if (Strings.isNullOrEmpty(tokenEndpoint)) {
            tokenEndpoint = "https://login.microsoftonline.com/" + OAuthM2MAuth.formValue(tenantId) + "/oauth2/v2.0/token";
        }
    }

    public String getAccessToken() throws ColumnException {
        String form = "grant_type=client_credentials&client_id=" + OAuthM2MAuth.formValue(clientId)
                + "&client_secret=" + OAuthM2MAuth.formValue(clientSecret)
                + "&scope=" + OAuthM2MAuth.formValue(RESOURCE_SCOPE);
        return OAuthM2MAuth.requestToken(tokenEndpoint, form, null);
    }
}
