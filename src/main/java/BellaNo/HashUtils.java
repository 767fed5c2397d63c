package BellaNo;

import java.io.File;
import java.util.HexFormat;

/**
 * Hash output encoding (raw bytes to lowercase hex text and back) and the file length used for
 * progress.
 */
public class HashUtils {

    /** Appends the hex text of the first len bytes of raw to out. */
    public static void updateHash(byte[] raw, int len, TextBuffer out) {
        out.append(HexFormat.of().formatHex(raw, 0, len));
    }

    /** Appends the raw bytes that the hex text stands for to out. */
    public static void updateHash(String hex, TextBuffer out) {
        out.append(HexFormat.of().parseHex(hex));
    }

    public static long fileLength(String path) {
        return new File(path).length();
    }
}
