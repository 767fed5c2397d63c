/*
 * Validates a certificate by asking the PKIX CertPathBuilder for a path from it to a trust anchor.
 * verify pools the target with the PEM intermediates in one collection store, takes anchors from
 * the given PEM or the platform trust store, and maps the low two flag bits to revocation options.
 * The result comes back as the return code and in slot 0 of status and comments.
 */
package BellaNo;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Builds and checks a certificate path (PKIX) with optional OCSP/CRL revocation checks.
 */
class OcspVerifier {

    /**
     * Returns 0 when target chains through chainPem to a trust anchor, else 1 with the reason in
     * status[0]. Anchors: trustedPem when given, else the platform trust store. Flags: 1 OCSP,
     * 2 CRL, both may fall back to each other. ocspResponder (a URL) overrides the certificate's
     * responder; the remaining arguments are not used.
     */
    static int verify(CertRef target, Vector chainPem, String trustedPem, String ocspResponder, int reserved1,
            String reserved2, String reserved3, String[] status, String[] comments, int flags) {
        try {
            // Only the first certificate of target is validated; pooling it lets the builder find
            // it through the selector.
            X509Certificate leaf = (X509Certificate) target.getCertificates()[0];
            List<Certificate> pool = new ArrayList<Certificate>();
            pool.add(leaf);
            // Each entry must be a PEM String, which may hold several certificates.
            for (Object pem : chainPem)
                for (Certificate c : new CertRef(Codec.toBytes((String) pem)).getCertificates())
                    pool.add(c);

            Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
            // Given anchors replace the platform store rather than adding to it.
            if (!Codec.isEmpty(trustedPem)) {
                for (Certificate c : new CertRef(trustedPem.getBytes(StandardCharsets.ISO_8859_1)).getCertificates())
                    anchors.add(new TrustAnchor((X509Certificate) c, null));
            } else {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore loads the platform's default trust store.
                tmf.init((KeyStore) null);
                for (X509Certificate c : ((X509TrustManager) tmf.getTrustManagers()[0]).getAcceptedIssuers())
                    anchors.add(new TrustAnchor(c, null));
            }

            X509CertSelector selector = new X509CertSelector();
            selector.setCertificate(leaf);
            PKIXBuilderParameters params = new PKIXBuilderParameters(anchors, selector);
            params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(pool)));
            CertPathBuilder builder = CertPathBuilder.getInstance("PKIX");
            // Only bits 1 and 2 count: 1 is OCSP only, 2 is CRLs only, 3 is OCSP with CRL
            // fallback.
            if ((flags & 3) != 0) {
                PKIXRevocationChecker checker = (PKIXRevocationChecker) builder.getRevocationChecker();
                EnumSet<PKIXRevocationChecker.Option> options = EnumSet.noneOf(PKIXRevocationChecker.Option.class);
                if ((flags & 3) == 2)
                    options.add(PKIXRevocationChecker.Option.PREFER_CRLS);
                if ((flags & 3) != 3)
                    options.add(PKIXRevocationChecker.Option.NO_FALLBACK);
                checker.setOptions(options);
                if (!Codec.isEmpty(ocspResponder))
                    checker.setOcspResponder(new URI(ocspResponder));
                // An added PKIXRevocationChecker replaces the builder's default revocation check.
                params.addCertPathChecker(checker);
            } else {
                // Without this the builder's default revocation check would still run.
                params.setRevocationEnabled(false);
            }
            builder.build(params);
            status[0] = "OK";
            comments[0] = "Certificate chain is valid.";
            return 0;
        } catch (Exception e) {
            // Any failure, from a bad PEM to a missing path or a revoked certificate, returns 1
            // with the exception's message; both arrays need at least one slot.
            status[0] = CipherException.messageOf(e);
            comments[0] = "Certificate chain is not valid.";
            return 1;
        }
    }
}
