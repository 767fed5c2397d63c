/*
 * Decrypts known ciphertexts whose leading bytes are the IV, in two ways: reading a whole input
 * stream, and pushing Base64 text in three uneven pieces before finishing. Both ways must yield
 * the same plaintext for each block cipher and for GCM, where the nonce comes first and the tag
 * last. Further cases feed the IV in short reads and check that a bad tag or an input shorter than
 * an IV is refused.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

/** CBC ciphertexts made with `openssl enc`; the GCM case is Test Case 3 of the GCM specification. */
class CryptoDecryptTest {
    static final String PLAIN = "Decrypt me, please: more than one block.";
    static final String GCM_PLAIN = "d9313225f88406e5a55909c5aff5269a86a7a9531534f7da2e4c303d8a318a721c3c0c95956809532fcf0e2449a6b525b16aedf5aa0de657ba637b391aafd255";

    /**
     * Builds a decryptor whose key buffer holds the hex-decoded key bytes, passed to init with the
     * algorithm name and a null first argument.
     */
    static DecryptingStream stream(String name, String keyHex) {
        ResultBuffer key = new ResultBuffer();
        key.write(HexFormat.of().parseHex(keyHex));
        DecryptingStream d = new DecryptingStream();
        d.init(null, key, name);
        return d;
    }

    /**
     * The whole-stream path: the IV and ciphertext come from hex, and the plaintext is collected
     * in a byte stream.
     */
    static byte[] streaming(String name, String keyHex, String ivAndCipher) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        stream(name, keyHex).decrypt(new ByteArrayInputStream(HexFormat.of().parseHex(ivAndCipher)), out);
        return out.toByteArray();
    }

    /**
     * The push path: the same bytes arrive as Base64 text, and the result is read only after
     * finish.
     */
    static byte[] pushed(String name, String keyHex, String ivAndCipher) {
        DecryptingStream d = stream(name, keyHex);
        String b64 = Base64.getEncoder().encodeToString(HexFormat.of().parseHex(ivAndCipher));
        // the first piece holds 6 bytes, less than any IV
        d.writeText(b64.substring(0, 8));
        // These 24 characters are 18 more bytes, so for a 16-byte IV the rest of the IV and the
        // start of the ciphertext arrive in one piece.
        d.writeText(b64.substring(8, 32));
        d.writeText(b64.substring(32));
        d.finish();
        return d.getResult();
    }

    @Test
    void decryptsAesDesAnd3desWithTheIvFirstAndAesGcm() throws Exception {
        // Each case is an algorithm name, a key in hex, and the IV followed by the ciphertext in
        // hex; AES uses a 16-byte IV, and DES and 3DES use 8 bytes.
        String[][] cases = {
            {"AES", "000102030405060708090a0b0c0d0e0f", "101112131415161718191a1b1c1d1e1f"
                + "ffd102bdca9b91989bea1dc58b640098d07f58064460b7522070c7f0f5c07508233e01b8bf9f1514ef4614a49f252135"},
            {"DES", "0123456789abcdef", "1011121314151617"
                + "45f45063838ca6c91c8f6404dc0bcb7f1060d328aa0e2df9029c71f9ed3eb08beec7f5c5b77e4303870839a51509b026"},
            {"3DES", "0123456789abcdeffedcba987654321089abcdef01234567", "1011121314151617"
                + "ac1901e828d804e380549ab851b21d2f31ed839ea731012699956567745b2f12374d5802a8ed1ea9a5d3203048e0cfc8"}};
        for (String[] c : cases) {
            // The plaintext is 40 ASCII characters, longer than one block for each of these
            // ciphers.
            assertEquals(PLAIN, new String(streaming(c[0], c[1], c[2]), StandardCharsets.US_ASCII), c[0]);
            assertEquals(PLAIN, new String(pushed(c[0], c[1], c[2]), StandardCharsets.US_ASCII), c[0]);
        }
        // A 12-byte nonce, then 64 bytes of ciphertext, then a 16-byte tag.
        String gcm = "cafebabefacedbaddecaf888"
            + "42831ec2217774244b7221b784d0d49ce3aa212f2c02a4e035c17e2329aca12e21d514b25466931c7d8f6a5aac84aa051ba30b396a0aac973d58e091473f5985"
            + "4d5c2af327cd64a62cf35abd2ba6fab4";
        // The GCM plaintext is binary, so it is compared as hex.
        assertEquals(GCM_PLAIN, HexFormat.of().formatHex(streaming("AESGCM", "feffe9928665731c6d6a8f9467308308", gcm)));
        assertEquals(GCM_PLAIN, HexFormat.of().formatHex(pushed("AESGCM", "feffe9928665731c6d6a8f9467308308", gcm)));
    }

    @Test
    void anIvThatArrivesInShortReadsIsGathered() throws Exception {
        String aes = "101112131415161718191a1b1c1d1e1f"
            + "ffd102bdca9b91989bea1dc58b640098d07f58064460b7522070c7f0f5c07508233e01b8bf9f1514ef4614a49f252135";
        // a network stream that hands over at most 5 bytes per read
        FilterInputStream in = new FilterInputStream(new ByteArrayInputStream(HexFormat.of().parseHex(aes))) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Caps every read at 5 bytes, so a 16-byte IV takes four reads, and decrypt must
                // keep reading until the IV is whole.
                return super.read(b, off, Math.min(len, 5));
            }
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        stream("AES", "000102030405060708090a0b0c0d0e0f").decrypt(in, out);
        assertEquals(PLAIN, out.toString(StandardCharsets.US_ASCII));
    }

    @Test
    void aTamperedGcmTagAndAShortIvAreRefused() {
        // The real nonce and first ciphertext block, followed by a replaced tag, so authentication
        // fails.
        String bad = "cafebabefacedbaddecaf888" + "42831ec2217774244b7221b784d0d49c" + "00000000000000000000000000000000";
        assertThrows(CipherException.class, () -> streaming("AESGCM", "feffe9928665731c6d6a8f9467308308", bad));
        // Two bytes are fewer than a 16-byte AES IV, and the error message names that cause.
        CipherException e = assertThrows(CipherException.class, () -> streaming("AES", "000102030405060708090a0b0c0d0e0f", "1011"));
        assertEquals("Cannot read IV", e.getMessage());
    }
}
