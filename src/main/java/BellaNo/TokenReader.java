package BellaNo;

import java.util.Arrays;

/**
 * Reads a message token by token from a byte array.
 */
public class TokenReader {
    private final byte[] data;
    private int position;

    public TokenReader(byte[] data) {
        this.data = data;
    }

    public byte readByte() {
        require(1);
        return data[position++];
    }

    public byte[] readBytes(int count) {
        require(count);
        byte[] b = Arrays.copyOfRange(data, position, position + count);
        position += count;
        return b;
    }

    /** 2-byte little-endian value. */
    public int readShort() {
        require(2);
        int v = (data[position] & 0xFF) | (data[position + 1] & 0xFF) << 8;
        position += 2;
        return v;
    }

    /** 4-byte little-endian value. */
    public int readInt() {
        return readShort() | readShort() << 16;
    }

    /** Skips a 4-byte field. */
    public void skip() {
        readBytes(4);
    }

    public int remaining() {
        return data.length - position;
    }

    public boolean hasRemaining() {
        return remaining() > 0;
    }

    /** The whole array being read. */
    public byte[] getData() {
        return data;
    }

    /** 2-byte big-endian value at offset. */
    public static int readUInt16(byte[] b, int offset) {
        return (b[offset] & 0xFF) << 8 | (b[offset + 1] & 0xFF);
    }

    private void require(int count) {
        if (count < 0 || position + count > data.length)
            throw new IllegalStateException("Unexpected end of data: " + count + " bytes wanted, " + (data.length - position) + " left.");
    }
}
