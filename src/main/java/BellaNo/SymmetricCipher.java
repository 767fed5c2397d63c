package BellaNo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decryption over javax.crypto, shared by AesCipher, DesCipher and DesEdeCipher: a whole stream
 * (decryptStream) or piece by piece (decryptBlock). Mode 4 is CBC with PKCS#5 padding; with AEAD
 * set it is GCM.
 */
public abstract class SymmetricCipher {
    private final String algorithm;
    protected byte[] key;
    protected boolean aead;
    protected int tagSize = 128;
    protected int padding;
    private int mode;
    private byte[] iv;
    private InputStream in;
    private OutputStream out;
    private Cipher cipher;

    protected SymmetricCipher(String algorithm) {
        this.algorithm = algorithm;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
        this.cipher = null;
    }

    public void setInputStream(InputStream in) {
        this.in = in;
    }

    public void setOutputStream(OutputStream out) {
        this.out = out;
    }

    /** Decrypts the input stream to its end into the output stream. */
    public void decryptStream() throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(decryptBlock(Codec.sliceBytes(buf, 0, n), false));
        out.write(decryptBlock(new byte[0], true));
        out.flush();
    }

    /** Decrypts the next piece; last completes the final block and ends the run. */
    public byte[] decryptBlock(byte[] b, boolean last) {
        try {
            if (cipher == null)
                cipher = start();
            byte[] r = last ? cipher.doFinal(b) : cipher.update(b);
            if (last)
                cipher = null;
            return r == null ? new byte[0] : r;
        } catch (GeneralSecurityException e) {
            cipher = null;
            throw new CipherException(CipherException.messageOf(e));
        }
    }

    protected byte[] cipherKey() {
        return key;
    }

    private Cipher start() throws GeneralSecurityException {
        if (mode != 4)
            throw new CipherException("Unsupported cipher mode: " + mode);
        Cipher c;
        SecretKeySpec k = new SecretKeySpec(cipherKey(), algorithm);
        if (aead) {
            c = Cipher.getInstance(algorithm + "/GCM/" + (padding == 6 ? "NoPadding" : "PKCS5Padding"));
            c.init(Cipher.DECRYPT_MODE, k, new GCMParameterSpec(tagSize, iv));
        } else {
            c = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(iv));
        }
        return c;
    }
}
