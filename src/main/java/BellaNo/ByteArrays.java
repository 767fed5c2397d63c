/*
 * Wraps System.arraycopy, so overlapping ranges in one array copy correctly and out-of-range
 * arguments throw.
 */
package BellaNo;

/**
 * Byte array helpers.
 */
public class ByteArrays {
    public static void copy(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }
}
