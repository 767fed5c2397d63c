/*
 * Checks the hash calculator against fixed digests chosen by numeric algorithm index: plain
 * digests of abc at indexes 0 to 9, keyed digests of a pangram at 10 to 16, and further digests of
 * abc at 17 to 22. It also covers hashing a file with progress reports, a raw input stream, and a
 * config switch that changes the output of index 18. A last case covers a platform-only mode that
 * refuses an index.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Expected values: python hashlib/hmac and openssl (MD4) on this machine; MD2 from RFC 1319, Keccak-256 published. */
class CryptoHashTest {
    /**
     * Order matters: entry i is the expected hex digest of abc for algorithm i.
     */
    static final String[] ABC = {
        "a9993e364706816aba3e25717850c26c9cd0d89d",
        "23097d223405d8228642a477bda255b32aadbce4bda0b3f7e36c9da7",
        "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
        "cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7",
        "ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f",
        "da853b0d3f88d99b30283a69e6ded6bb",
        "a448017aaf21d8525fc10ae87aa6729d",
        "900150983cd24fb0d6963f7d28e17f72",
        "8eb208f7e05d987a9b044a8e98c6b087f15a0bfc",
        "900150983cd24fb0d6963f7d28e17f72a9993e364706816aba3e25717850c26c9cd0d89d"};
    /**
     * Entry i is the keyed digest for algorithm 10 + i, with the ASCII key "key".
     */
    static final String[] HMAC_FOX = {
        "80070713463e7749b90c2dc24911e275",
        "de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9",
        "88ff8b54675d39b8f72322e65ff945c52d96379988ada25639747e69",
        "f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
        "d7f4727e2c0b39ae0f1e40cc96f60242d5b7801841cea6fc592c5d3e1ae50700582a96cf35e1e554995fe4e03381c237",
        "b42af09057bac1e2d41708e48a902e09b5ff7f12ab428a4fe86653c73dd248fb82f948a549f7b791a5b41915ee4d1ec3935357e4e2317250d0372afa2ebeeb3a",
        "50278a77d4d7670561ab72e867383aef6ce50b3e"};
    /**
     * Entry i is the digest of abc for algorithm 17 + i.
     */
    static final String[] SHA3_ABC = {
        "e642824c3f8cf24ad09234ee7d3c766fc9a3a5168d0c94ad73b46fdf",
        "3a985da74fe225b2045c172d6bd390bd855f086e3e9d525b46bfe24511431532",
        "ec01498288516fc926459f58e2c6ad8df9b473cb0fc08c2596da7cf0e49be4b298d88cea927ac7f539f1edf228376d25",
        "b751850b1a57168a5693cd924b6b096e08f621827444f70d884f5d0240d2712e10e116e9192af3c91a7ec57647e3934057340b4cf408d5a56592f8274eec53f0",
        "4634270f707b6a54daae7530460842e20e37ed265ceee9a43e8924aa",
        "53048e2681941ef99b2e29b76b4c7dabe4c2d0c634fc6d46e0e2f13107e7af23"};

    /**
     * Each progress callback is stored as a pair of processed bytes and percentage.
     */
    final List<long[]> progress = new ArrayList<>();
    final HashListener listener = new HashListener() {
        public void notifyProgress(long processed, int percentage) {
            progress.add(new long[] {processed, percentage});
        }

        // Errors are ignored here; the checks go by the returned digest and the recorded progress.
        public void onError(int code, String message) {
        }
    };

    /**
     * Hashes in memory by setting the index, the optional ASCII key and the data, then calling
     * hashStream; getHash returns hex text in this path, so it is read as ASCII.
     */
    static String hash(int algorithm, String key, String data) {
        HashCalculator h = new HashCalculator(null, null);
        h.setAlgorithm(algorithm);
        if (key != null)
            h.setKey(key.getBytes(StandardCharsets.US_ASCII));
        h.addData(data.getBytes(StandardCharsets.US_ASCII));
        h.hashStream();
        return new String(h.getHash(), StandardCharsets.US_ASCII);
    }

    @Test
    void everyAlgorithmAndInputGivesTheVectorsAndProgress(@TempDir Path dir) throws Exception {
        for (int i = 0; i < ABC.length; i++)
            assertEquals(ABC[i], hash(i, null, "abc"), "algorithm " + i);
        for (int i = 0; i < HMAC_FOX.length; i++)
            assertEquals(HMAC_FOX[i], hash(10 + i, "key", "The quick brown fox jumps over the lazy dog"), "algorithm " + (10 + i));
        for (int i = 0; i < SHA3_ABC.length; i++)
            assertEquals(SHA3_ABC[i], hash(17 + i, null, "abc"), "algorithm " + (17 + i));

        // A 3-byte file is hashed with the default algorithm, which the test expects to give the
        // same digest as index 2.
        Path file = Files.write(dir.resolve("in.txt"), "abc".getBytes(StandardCharsets.US_ASCII));
        HashCalculator fromFile = new HashCalculator(listener, null);
        fromFile.setInputFile(file.toString());
        fromFile.hashStream();
        assertEquals(ABC[2], new String(fromFile.getHash()));
        // A file this small yields a single progress report: 3 bytes, 100 percent.
        assertEquals(1, progress.size());
        assertArrayEquals(new long[] {3, 100}, progress.get(0));

        HashCalculator fromStream = new HashCalculator(null, null);
        fromStream.setAlgorithm(0);
        // The input stream field is assigned directly rather than through a setter.
        fromStream.inputStream = new ByteArrayInputStream("abc".getBytes(StandardCharsets.US_ASCII));
        fromStream.setFinalBlock(false);
        fromStream.hashStream();
        // Here getHash is compared with the decoded bytes of the hex vector, not with the hex
        // text.
        assertArrayEquals(java.util.HexFormat.of().parseHex(ABC[0]), fromStream.getHash());
    }

    @Test
    void configSetsAndReadsTheHashSettings() {
        HashCalculator keccak = new HashCalculator(null, null);
        // A name=value argument sets the option and returns empty text, while a bare name returns
        // the current value, as HashSize shows below.
        assertEquals("", keccak.config("SHA3UseKeccak=true"));
        keccak.setAlgorithm(18);
        keccak.addData("abc".getBytes(StandardCharsets.US_ASCII));
        keccak.hashStream();
        // With the Keccak switch on, index 18 gives a digest different from its SHA3_ABC entry for
        // the same input.
        assertEquals("4e03657aea45a94fc7d47ba826c8d667c0d1e6e33a64a036ec44f58fa12d6c45", new String(keccak.getHash()));
        // Index 18 reports a 256-bit size.
        assertEquals("256", keccak.config("HashSize"));
    }

    @Test
    void platformHashRefusesWhatOnlyTheLibraryHas() {
        HashCalculator h = new HashCalculator(null, null);
        h.setPlatformHash(true);
        h.setAlgorithm(6);
        // In platform-only mode, index 6 fails with code 101, yet its digest size is still known:
        // 128 bits.
        CipherException e = assertThrows(CipherException.class, h::hashStream);
        assertEquals(101, e.getErrorCode());
        assertEquals("Unsupported algorithm", e.getMessage());
        assertEquals(128, h.getDigestBits());
    }
}
