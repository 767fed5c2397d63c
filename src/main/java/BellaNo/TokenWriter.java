package BellaNo;

/**
 * Growable buffer that a message is written into token by token.
 */
public class TokenWriter extends ResultBuffer {
    /** Writes the low 8 bits of b. */
    public void writeByte(int b) {
        write(b);
    }
}
