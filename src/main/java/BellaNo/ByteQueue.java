/*
 * Keeps bytes in a growable array whose first size bytes are the live content. append adds at the
 * end, remove closes a gap by shifting the later bytes down, and getBytes and toByteArray return
 * copies rather than the backing array.
 */
package BellaNo;

import java.util.Arrays;

/**
 * Growable byte queue: bytes are appended at the end and removed from any position.
 */
public class ByteQueue {
    private byte[] data = new byte[256];
    private int size;

    public int size() {
        return size;
    }

    public void append(byte[] b, int offset, int length) throws ColumnException {
        if (offset < 0 || length < 0 || offset + length > b.length)
            throw new ColumnException("ByteQueue", "Invalid range " + offset + "+" + length + " of " + b.length + " bytes.");
        // Grows to the larger of the needed size and double the current capacity, so repeated
        // appends stay cheap; e.g. 200 bytes held in 256 plus 100 more gives max(300, 512) = 512.
        if (size + length > data.length)
            data = Arrays.copyOf(data, Math.max(size + length, data.length * 2));
        System.arraycopy(b, offset, data, size, length);
        size += length;
    }

    public byte[] getBytes(int offset, int length) {
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    public void remove(int offset, int length) {
        // Shifts the bytes after the removed range down over it; e.g. size 10 and remove(2, 3)
        // move bytes 5..9 to 2..6 and leave size 7.
        System.arraycopy(data, offset + length, data, offset, size - offset - length);
        size -= length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, size);
    }

    public void clear() {
        // The array is kept, so the next appends reuse its capacity.
        size = 0;
    }
}
