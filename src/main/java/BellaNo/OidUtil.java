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

    private int length;
    private int flags;

    /** The body length and flags a PacketHeader frame is written with. */
    public OidUtil(int length, int flags) {
        this.length = length;
        this.flags = flags;
    }

    public int getLength() {
        return length;
    }

    /** The flags; with the state disabled bit 0 is set, which a header reader takes as disabled. */
    public int getFlags(boolean enabled) {
        return enabled ? flags : flags | 1;
    }
}
