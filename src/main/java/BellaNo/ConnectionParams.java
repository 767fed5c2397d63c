package BellaNo;

/**
 * TLS settings of a connection. serverCert: empty trusts the platform store, "*" accepts any
 * server, else the PEM of a trusted server certificate. protocolMask: 1 TLSv1, 2 TLSv1.1,
 * 4 TLSv1.2, 8 TLSv1.3. ocspCheck/crlCheck above 0 check revocation.
 */
public class ConnectionParams {
    public String serverCert = "";
    public CertRef clientCert;
    public int protocolMask = 4 | 8;
    /** Comma-separated ALPN protocol names. */
    public String alpn = "";
    /** PEM of certificates trusted in addition to the platform store. */
    public String additionalTrust = "";
    /** A TrustPrompt that gets the last word on a certificate, or null. */
    public Object trustPrompt;
    public int ocspCheck;
    public int crlCheck;
    public boolean includeSni = true;

    /** OcspVerifier flags: 1 OCSP, 2 CRL. */
    public int getCheckFlags() {
        return (ocspCheck > 0 ? 1 : 0) | (crlCheck > 0 ? 2 : 0);
    }
}
