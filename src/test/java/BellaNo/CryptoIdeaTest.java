/*
 * Checks the cipher against the IDEA test vector, enciphering two equal blocks in place in one
 * 16-byte buffer and then deciphering only the second.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

/** The IDEA test vector of the original description (key 0001...0008). */
class CryptoIdeaTest {

    @Test
    void encryptsAndDecryptsTheStandardVector() throws Exception {
        byte[] key = HexFormat.of().parseHex("00010002000300040005000600070008");
        byte[] buf = HexFormat.of().parseHex("0000000100020003" + "0000000100020003");
        new KeyScheduledCipher(key, buf, 0, 16, 4).process();
        assertEquals("11fbed2b01986de5" + "11fbed2b01986de5", HexFormat.of().formatHex(buf));
        // Offset 8 and length 8 touch just the second block, so the call ending in 0 restores it
        // while the first block stays enciphered.
        new KeyScheduledCipher(key, buf, 8, 8, 0).process();
        assertEquals("11fbed2b01986de5" + "0000000100020003", HexFormat.of().formatHex(buf));
    }
}
