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

    private void require(int count) {
        if (count < 0 || position + count > data.length)
            throw new IllegalStateException("Unexpected end of data: " + count + " bytes wanted, " + (data.length - position) + " left.");
    }
}
