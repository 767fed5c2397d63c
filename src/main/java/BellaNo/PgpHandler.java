package BellaNo;

/**
 * PGP settings of a secure-messaging component: provider, keys, log level and checks.
 */
public class PgpHandler {
    private String provider = "";
    private int providerType;
    private byte[] key = LoggerBase.EMPTY_BYTES;
    private byte[] signatureKey = LoggerBase.EMPTY_BYTES;
    private int logLevel = 1;
    private boolean verifyHeaders = true;
    private boolean validateParams = true;

    public PgpHandler(Object owner, Object context) {
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public int getProviderType() {
        return providerType;
    }

    public void setProviderType(int providerType) {
        this.providerType = providerType;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setSignatureKey(byte[] signatureKey) {
        this.signatureKey = signatureKey;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public boolean isVerifyHeaders() {
        return verifyHeaders;
    }

    public void setVerifyHeaders(boolean verifyHeaders) {
        this.verifyHeaders = verifyHeaders;
    }

    public boolean isValidateParams() {
        return validateParams;
    }

    public void setValidateParams(boolean validateParams) {
        this.validateParams = validateParams;
    }
}
