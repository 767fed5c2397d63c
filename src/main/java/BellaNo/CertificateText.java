/*
 * Builds one log line from a certificate's subject, issuer, hex serial number, validity dates and
 * SHA-256 fingerprint.
 */
package BellaNo;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.HexFormat;

/**
 * One-line description of a certificate for logs.
 */
public class CertificateText {
    public static String describe(X509Certificate cert) {
        String fingerprint;
        try {
            // The fingerprint is the SHA-256 of the DER encoding as colon-separated lowercase hex
            // pairs; if encoding or hashing fails, the error text takes its place so a line is
            // still produced.
            fingerprint = HexFormat.ofDelimiter(":").formatHex(MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()));
        } catch (Exception e) {
            fingerprint = CipherException.messageOf(e);
        }
        return "Subject: " + cert.getSubjectX500Principal().getName() + "; Issuer: " + cert.getIssuerX500Principal().getName()
                + "; Serial: " + cert.getSerialNumber().toString(16) + "; Valid: " + cert.getNotBefore() + " - " + cert.getNotAfter()
                + "; SHA-256: " + fingerprint;
    }
}
