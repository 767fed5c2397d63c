package BellaNo;

import java.util.Arrays;

/**
 * AES decryption; a key longer than the key size is cut to it.
 */
public class AesCipher extends SymmetricCipher {
    private int keySize = 128;

    public AesCipher(Object owner, Object lock) {
        super("AES");
    }

    public void setKeySize(int bits) {
        this.keySize = bits;
    }

    public void setAead(boolean aead) {
        this.aead = aead;
    }

    public void setTagSize(int bits) {
        this.tagSize = bits;
    }

    /** 6 is no padding. */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    @Override
    protected byte[] cipherKey() {
        return key.length > keySize / 8 ? Arrays.copyOf(key, keySize / 8) : key;
    }
}
