package BellaNo;

import java.util.Arrays;

/**
 * Helpers for encoded object identifiers.
 */
public class OidUtil {
    /** Whether two encoded OIDs have the same bytes. */
    public static boolean areEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
