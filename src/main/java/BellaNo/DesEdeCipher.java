package BellaNo;

/**
 * Triple DES (EDE) decryption (24-byte key).
 */
public class DesEdeCipher extends SymmetricCipher {

    public DesEdeCipher(Object owner, Object lock) {
        super("DESede");
    }
}
