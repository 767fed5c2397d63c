/*
 * Implements IDEA over big-endian 16-bit words. expandKey derives the 52 encryption subkeys,
 * expandInverseKey reorders and inverts them into decryption subkeys, and cryptBlock runs the same
 * rounds with either set, so one routine encrypts or decrypts an 8-byte block in place. Callers
 * pass a key of at least 16 bytes and subkey arrays of at least 52 entries.
 */
package BellaNo;

/**
 * IDEA: the 52 16-bit subkeys of a 128-bit key (encryption and inverse) and the 8.5 rounds over
 * one 8-byte block.
 */
class CipherRounds {

    static void expandKey(byte[] key, short[] ek) {
        // The 128-bit key is held as two longs, hi from bytes 0-7 and lo from bytes 8-15, both
        // big-endian.
        long hi = 0, lo = 0;
        for (int i = 0; i < 8; i++) {
            hi = (hi << 8) | (key[i] & 0xff);
            lo = (lo << 8) | (key[i + 8] & 0xff);
        }
        for (int i = 0; i < 52; i++) {
            int j = i % 8;
            if (j == 0 && i > 0) {
                // the 128-bit key rotates left by 25 bits after every 8 subkeys
                long h = (hi << 25) | (lo >>> 39);
                lo = (lo << 25) | (hi >>> 39);
                hi = h;
            }
            // Subkeys 0-3 of each group of eight are the four 16-bit words of hi from the top, 4-7
            // those of lo; e.g. j = 5 takes lo >>> 32.
            ek[i] = (short) ((j < 4 ? hi >>> (48 - 16 * j) : lo >>> (48 - 16 * (j - 4))) & 0xffff);
        }
    }

    static void expandInverseKey(byte[] key, short[] dk) {
        short[] ek = new short[52];
        expandKey(key, ek);
        for (int r = 0; r < 8; r++) {
            // Decryption round r uses encryption round 8 - r, with k pointing at that round's
            // first subkey; its additive keys swap places for every r but 0, and its MA keys come
            // from the round before, ek[k-2] and ek[k-1].
            int k = 6 * (8 - r);
            dk[6 * r] = inv(ek[k]);
            dk[6 * r + 1] = (short) -ek[k + (r == 0 ? 1 : 2)];
            dk[6 * r + 2] = (short) -ek[k + (r == 0 ? 2 : 1)];
            dk[6 * r + 3] = inv(ek[k + 3]);
            dk[6 * r + 4] = ek[k - 2];
            dk[6 * r + 5] = ek[k - 1];
        }
        // The final output transform inverts the first round's first four subkeys, with the
        // additive pair unswapped.
        dk[48] = inv(ek[0]);
        dk[49] = (short) -ek[1];
        dk[50] = (short) -ek[2];
        dk[51] = inv(ek[3]);
    }

    static void cryptBlock(byte[] b, short[] k) {
        int x1 = word(b, 0), x2 = word(b, 2), x3 = word(b, 4), x4 = word(b, 6);
        // Eight rounds of six subkeys each; masking after every addition keeps the words in
        // 0..65535.
        for (int r = 0; r < 48; r += 6) {
            x1 = mul(x1, k[r]);
            x2 = (x2 + (k[r + 1] & 0xffff)) & 0xffff;
            x3 = (x3 + (k[r + 2] & 0xffff)) & 0xffff;
            x4 = mul(x4, k[r + 3]);
            int t0 = mul(x1 ^ x3, k[r + 4]);
            int t1 = mul((t0 + (x2 ^ x4)) & 0xffff, k[r + 5]);
            t0 = (t0 + t1) & 0xffff;
            x1 ^= t1;
            x4 ^= t0;
            // The middle words swap after mixing; the output step below takes x3 before x2 to undo
            // the last round's swap.
            int t = x2 ^ t0;
            x2 = x3 ^ t1;
            x3 = t;
        }
        put(b, 0, mul(x1, k[48]));
        put(b, 2, (x3 + (k[49] & 0xffff)) & 0xffff);
        put(b, 4, (x2 + (k[50] & 0xffff)) & 0xffff);
        put(b, 6, mul(x4, k[51]));
    }

    /** Multiplication modulo 65537, with 0 standing for 65536. */
    private static int mul(int a, short s) {
        int b = s & 0xffff;
        // A zero word stands for 65536, which is -1 mod 65537, so the product is 1 - b, wrapped to
        // 16 bits.
        if (a == 0)
            return (1 - b) & 0xffff;
        if (b == 0)
            return (1 - a) & 0xffff;
        // Reduces using 65536 = -1 mod 65537: p = hi*65536 + lo is congruent to lo - hi, plus 1
        // when that is negative; e.g. 3 * 65535 = 196605 gives lo 65533, hi 2 and result 65531.
        long p = (long) a * b;
        int lo = (int) (p & 0xffff), hi = (int) (p >>> 16);
        return (lo - hi + (lo < hi ? 1 : 0)) & 0xffff;
    }

    /** Multiplicative inverse modulo 65537 (x^65535), 0 and 1 being their own. */
    private static short inv(short s) {
        long x = s & 0xffff, r = 1;
        if (x <= 1)
            return s;
        // Square-and-multiply for x^65535, which is the inverse because 65537 is prime.
        for (int e = 65535; e > 0; e >>= 1, x = x * x % 65537)
            if ((e & 1) != 0)
                r = r * x % 65537;
        return (short) r;
    }

    private static int word(byte[] b, int i) {
        return ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
    }

    private static void put(byte[] b, int i, int v) {
        b[i] = (byte) (v >>> 8);
        b[i + 1] = (byte) v;
    }
}
