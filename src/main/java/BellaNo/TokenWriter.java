package BellaNo;

/**
 * Growable buffer that a message is written into token by token.
 */
public class TokenWriter extends ResultBuffer {
    /** Writes the low 8 bits of b. */
    public void writeByte(int b) {
        write(b);
    }

    /** Writes value as 2 big-endian bytes at offset. */
    public static void writeUInt16(byte[] b, int offset, int value) {
        b[offset] = (byte) (value >>> 8);
        b[offset + 1] = (byte) value;
    }
}
