package BellaNo;

import java.nio.charset.StandardCharsets;

/**
 * Byte/text helpers. Text and bytes map one to one (ISO-8859-1), so binary data survives a round trip.
 */
public class Codec {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True when the text is not empty. */
    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static byte[] toBytes(String s) {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static String bytesToString(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.ISO_8859_1);
    }

    public static String readString(byte[] b, int off, int len) {
        return new String(b, off, len, StandardCharsets.ISO_8859_1);
    }

    public static byte[] sliceBytes(byte[] b, int off, int len) {
        byte[] r = new byte[len];
        System.arraycopy(b, off, r, 0, len);
        return r;
    }

    /** Reads len bytes at off as one big-endian number. */
    public static int readInt(byte[] b, int off, int len) {
        int v = 0;
        for (int i = 0; i < len; i++) v = (v << 8) | (b[off + i] & 0xFF);
        return v;
    }
}
