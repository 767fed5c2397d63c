package BellaNo;

/**
 * DES decryption (8-byte key).
 */
public class DesCipher extends SymmetricCipher {

    public DesCipher(Object owner, Object lock) {
        super("DES");
    }
}
