/*
 * Loads a certificate chain and private key once, on first request, from a PKCS#12 or JKS keystore
 * or from PEM or DER data, read either from a file path or from the store string itself.
 * getCertificates and getPrivateKey both go through load, which picks the first entry matching the
 * subject filter and caches what it found. getAlias is set only by keystore loads and stays empty
 * otherwise. The key type getters turn any failure into an empty string.
 */
package BellaNo;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A certificate (and key) in a store. Store types as Strings.parseCertType: 2 PFX file, 3 PFX blob,
 * 4 JKS file, 5 JKS blob, 6 PEM file, 7 PEM blob (certificates and an unencrypted PKCS#8 key).
 * Blobs are text, one char a byte. Subject "*" or empty takes the first entry, else the first whose
 * subject contains it.
 */
public class CertRef {
    /**
     * Captures the label and base64 body of each PEM block; the back-reference makes the END label
     * equal the BEGIN label, and a body containing a dash does not match.
     */
    private static final Pattern PEM = Pattern.compile("-----BEGIN ([A-Z ]+)-----([^-]*)-----END \\1-----");

    private final int type;
    private final String store;
    private final String password;
    private final String subject;
    private Certificate[] certificates;
    private PrivateKey privateKey;
    private String alias = "";

    public CertRef(int type, String store, String password, String subject) {
        this.type = type;
        // Null arguments become empty strings so load and matchesSubject never see null; an empty
        // subject then matches any certificate.
        this.store = store == null ? "" : store;
        this.password = password == null ? "" : password;
        this.subject = subject == null ? "" : subject;
    }

    /** An encoded certificate, DER or PEM. */
    public CertRef(byte[] encoded) {
        // The bytes become a one-char-per-byte string so load can recover them unchanged through
        // ISO-8859-1, which is how type 7 reads its blob.
        this(7, new String(encoded, StandardCharsets.ISO_8859_1), "", "*");
    }

    public Certificate[] getCertificates() throws Exception {
        load();
        return certificates;
    }

    public PrivateKey getPrivateKey() throws Exception {
        load();
        // Null here means a PEM source had no PRIVATE KEY block, or the chosen keystore entry held
        // no private key.
        if (privateKey == null)
            throw new CipherException("No private key found in the certificate store.");
        return privateKey;
    }

    public String getAlias() {
        return alias;
    }

    /** The key algorithm (RSA, EC, ...), matched against the TLS key types. */
    public String getClientKeyType() {
        try {
            // Any load failure, a missing key included, yields an empty type instead of an
            // exception.
            return getPrivateKey().getAlgorithm();
        } catch (Exception e) {
            return "";
        }
    }

    public String getServerKeyType() {
        return getClientKeyType();
    }

    private synchronized void load() throws Exception {
        // A non-null certificate array marks a finished load; being synchronized, concurrent first
        // calls load only once.
        if (certificates != null)
            return;
        if (type >= 2 && type <= 5) {
            KeyStore ks = KeyStore.getInstance(type <= 3 ? "PKCS12" : "JKS");
            // Even types read the file at the store path and odd types read the store string's
            // bytes: 2 and 4 are files, 3 and 5 blobs.
            try (InputStream in = type % 2 == 0 ? new FileInputStream(store) : new ByteArrayInputStream(store.getBytes(StandardCharsets.ISO_8859_1))) {
                ks.load(in, password.toCharArray());
            }
            // Aliases are scanned in the keystore's enumeration order and the first whose
            // certificate matches the subject wins.
            for (String a : Collections.list(ks.aliases())) {
                X509Certificate c = (X509Certificate) ks.getCertificate(a);
                if (c != null && matchesSubject(c)) {
                    alias = a;
                    Certificate[] chain = ks.getCertificateChain(a);
                    // Falls back to the lone certificate when the entry has no chain.
                    certificates = chain != null ? chain : new Certificate[] {c};
                    // The store password also unlocks the entry's key; a non-private key leaves
                    // privateKey null.
                    Key key = ks.getKey(a, password.toCharArray());
                    privateKey = key instanceof PrivateKey ? (PrivateKey) key : null;
                    return;
                }
            }
            throw new CipherException("No certificate matching \"" + subject + "\" found in the certificate store.");
        }
        if (type != 6 && type != 7)
            throw new CipherException("Unsupported certificate store type " + type + ".");
        // Type 6 reads the file at the store path; type 7 uses the string's own bytes.
        byte[] data = type == 6 ? Files.readAllBytes(Paths.get(store)) : store.getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(data, StandardCharsets.ISO_8859_1);
        List<Certificate> certs = new ArrayList<Certificate>();
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Matcher m = PEM.matcher(text);
        boolean pem = false;
        // Each PEM block is decoded: CERTIFICATE blocks are collected in order, a PRIVATE KEY
        // block replaces any key parsed before it, and other labels are ignored.
        while (m.find()) {
            pem = true;
            byte[] der = Base64.getMimeDecoder().decode(m.group(2));
            if (m.group(1).equals("CERTIFICATE"))
                certs.add(cf.generateCertificate(new ByteArrayInputStream(der)));
            else if (m.group(1).equals("PRIVATE KEY"))
                privateKey = parseKey(der);
        }
        // With no PEM block found, the whole data goes to the factory as one certificate.
        if (!pem)
            certs.add(cf.generateCertificate(new ByteArrayInputStream(data)));
        // Only the first certificate is tested against the subject here, whereas the keystore path
        // tries every entry.
        if (!subject.isEmpty() && !subject.equals("*") && !certs.isEmpty() && !matchesSubject((X509Certificate) certs.get(0)))
            throw new CipherException("No certificate matching \"" + subject + "\" found in the certificate store.");
        certificates = certs.toArray(new Certificate[0]);
    }

    private boolean matchesSubject(X509Certificate c) {
        // Case-insensitive substring test on the RFC 2253 subject name; e.g. subject "cn=server"
        // matches "CN=Server,O=Test".
        return subject.isEmpty() || subject.equals("*")
                || c.getSubjectX500Principal().getName().toLowerCase().contains(subject.toLowerCase());
    }

    private static PrivateKey parseKey(byte[] der) throws Exception {
        // Each algorithm is tried in turn and the first KeyFactory that accepts the PKCS#8 bytes
        // decides the key type; an algorithm the platform lacks just moves on to the next.
        for (String alg : new String[] {"RSA", "EC", "EdDSA", "DSA"}) {
            try {
                return KeyFactory.getInstance(alg).generatePrivate(new PKCS8EncodedKeySpec(der));
            } catch (Exception e) {
                // try the next algorithm
            }
        }
        // Reached only when every listed algorithm rejected the bytes.
        throw new CipherException("Unsupported private key.");
    }
}
