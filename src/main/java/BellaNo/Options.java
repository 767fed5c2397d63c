package BellaNo;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Signing options: the signer's certificate and private key, and the hash algorithm.
 */
public class Options {
    public X509Certificate signingCertificate;
    public PrivateKey signingKey;
    public String hashAlgorithm = "SHA256";
}
