package BellaNo;

/**
 * The isset bits of the structs' primitive fields, kept in one byte.
 */
public final class BitUtils {
    private BitUtils() {
    }

    public static boolean isBitSet(byte bits, int position) {
        return (bits & (1 << position)) != 0;
    }

    public static byte setBit(byte bits, int position, boolean value) {
        return (byte) (value ? bits | (1 << position) : bits & ~(1 << position));
    }
}
