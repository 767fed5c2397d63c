/*
 * Computes digests and HMACs. init or initMac picks the algorithm, update or updateMac feeds
 * bytes, and the call with last set stores the result that getOutput or getMacOutput returns.
 * Digests are looked up in the JDK first and then in BouncyCastle unless flags is 2, while HMACs
 * always fall back to BouncyCastle. md5sha1 runs two digests over the same bytes and joins their
 * outputs.
 */
package BellaNo;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Digest and HMAC engine over the JDK, with BouncyCastle for what the JDK lacks (MD4, RIPEMD-160,
 * Keccak, HMAC-RIPEMD-160). Flag 2 restricts it to the platform (JDK) implementations.
 */
public class CryptoSupport {
    /**
     * One provider instance, shared by all engines and passed explicitly to getInstance only for
     * fallback lookups.
     */
    private static final Provider BC = new BouncyCastleProvider();

    private MessageDigest[] digests;
    private Mac mac;
    private byte[] output;
    private byte[] macOutput;
    private boolean unsupported;

    /** Feature 2 is 3DES, refused in FIPS compliant mode. */
    public static boolean isSupported(int feature) {
        // Every other feature number returns true whatever the FIPS setting.
        return feature != 2 || !FipsConfig.fipsCompliant;
    }

    /** name is a HashCalculator digest name such as "sha256", "sha3_256", "keccak256" or "md5sha1". */
    public void init(String name, int flags) throws CryptoException {
        // Examples: "sha256" maps to "SHA-256", "sha3_256" to "SHA3-256", "keccak256" to
        // "KECCAK-256", and anything unmatched is upper-cased, so "md5" becomes "MD5". The sha3_
        // check must precede the plain sha prefix, which would turn it into "SHA-3_256".
        String n = name.toLowerCase();
        String[] jce;
        if (n.equals("md5sha1"))
            jce = new String[] {"MD5", "SHA-1"};
        else if (n.startsWith("sha3_"))
            jce = new String[] {"SHA3-" + n.substring(5)};
        else if (n.startsWith("keccak"))
            jce = new String[] {"KECCAK-" + n.substring(6)};
        else if (n.startsWith("sha512/"))
            jce = new String[] {"SHA-512/" + n.substring(7)};
        else if (n.startsWith("sha"))
            jce = new String[] {"SHA-" + n.substring(3)};
        else
            jce = new String[] {n.toUpperCase()};
        // Cleared first so a failure from an earlier init does not linger after a successful one.
        unsupported = false;
        try {
            digests = new MessageDigest[jce.length];
            // A missing algorithm aborts the whole init, leaving digests partly filled and the
            // engine marked unsupported.
            for (int i = 0; i < jce.length; i++)
                digests[i] = getDigest(jce[i], flags == 2);
        } catch (NoSuchAlgorithmException e) {
            unsupported = true;
            throw new CryptoException("Unsupported algorithm: " + name, e);
        }
    }

    public void initMac(String name, byte[] key) throws CryptoException {
        // The first four characters are dropped and the rest upper-cased, so "hmacsha256" becomes
        // "HmacSHA256". A name shorter than four characters throws
        // StringIndexOutOfBoundsException.
        String alg = "Hmac" + name.substring(4).toUpperCase();
        unsupported = false;
        try {
            try {
                mac = Mac.getInstance(alg);
            } catch (NoSuchAlgorithmException e) {
                mac = Mac.getInstance(alg, BC);
            }
            // A bad or empty key is reported as a CryptoException with CipherException's message
            // and does not mark the algorithm unsupported.
            mac.init(new SecretKeySpec(key, alg));
        } catch (NoSuchAlgorithmException e) {
            unsupported = true;
            throw new CryptoException("Unsupported algorithm: " + name, e);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CryptoException(CipherException.messageOf(e), e);
        }
    }

    /**
     * init must come first. Every digest receives the same bytes, and on the last call each result
     * is appended in order (MD5 then SHA-1 for md5sha1). digest() resets each engine for reuse.
     */
    public void update(byte[] b, boolean last) {
        for (MessageDigest d : digests)
            d.update(b);
        if (last) {
            ResultBuffer out = new ResultBuffer();
            for (MessageDigest d : digests)
                out.write(d.digest());
            output = out.toByteArray();
        }
    }

    public byte[] getOutput() {
        return output;
    }

    /**
     * doFinal resets the Mac, so updates after the last one start a fresh code under the same key.
     */
    public void updateMac(byte[] b, boolean last) {
        mac.update(b);
        if (last)
            macOutput = mac.doFinal();
    }

    public byte[] getMacOutput() {
        return macOutput;
    }

    public boolean isUnsupported() {
        return unsupported;
    }

    /**
     * With platformOnly, a missing JDK algorithm is an error instead of a BouncyCastle lookup.
     */
    private static MessageDigest getDigest(String alg, boolean platformOnly) throws NoSuchAlgorithmException {
        try {
            return MessageDigest.getInstance(alg);
        } catch (NoSuchAlgorithmException e) {
            if (platformOnly)
                throw e;
            return MessageDigest.getInstance(alg, BC);
        }
    }
}
