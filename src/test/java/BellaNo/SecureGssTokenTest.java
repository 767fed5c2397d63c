package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** GssToken headers written and read back for payloads of several sizes. */
class SecureGssTokenTest {

    @Test
    void headerRoundTrip() throws Exception {
        for (int size : new int[] {0, 100, 200, 70000, 20000000}) {
            TokenWriter out = new TokenWriter();
            GssToken token = new GssToken(size);
            int written = token.writeTo(out);
            assertEquals(out.size(), written);
            assertEquals(written, token.encodedLength());
            GssToken read = new GssToken(new TokenReader(out.toByteArray()));
            assertEquals(size, read.getPayloadLength());
            assertArrayEquals(GssToken.KERBEROS_OID, read.mechType);
        }
        // 100 payload bytes: tag 0x60, short length 111, OID tag and length.
        TokenWriter out = new TokenWriter();
        new GssToken(100).writeTo(out);
        byte[] b = out.toByteArray();
        assertArrayEquals(new byte[] {0x60, 111, 6, 9}, java.util.Arrays.copyOf(b, 4));
    }

    @Test
    void refusesOtherTokens() {
        byte[] otherOid = {0x60, 13, 6, 9, 42, (byte) 134, 72, (byte) 134, (byte) 247, 18, 1, 2, 3};
        assertThrows(IllegalArgumentException.class, () -> new GssToken(new TokenReader(otherOid)));
        assertThrows(IllegalArgumentException.class, () -> new GssToken(new TokenReader(new byte[] {0x61, 0})));
    }
}
