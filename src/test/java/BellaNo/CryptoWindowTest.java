/*
 * Drives an 8-byte circular window whose bytes go to the output stream as the window fills, with
 * the remainder sent on flush.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class CryptoWindowTest {

    @Test
    void historyCopiesRepeatAcrossTheWrapAndFlush() throws Exception {
        CircularOutputBuffer window = new CircularOutputBuffer();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        window.setBufferSize(8);
        window.setOutput(out);
        for (byte b : "abc".getBytes(StandardCharsets.US_ASCII))
            window.writeByte(b);
        // distance 3 (position 2) for 7 bytes: the copy overlaps itself and passes the end of the window
        window.copyFromHistory(2, 7);
        // 3 + 7 = 10 bytes: the first 8 leave when the window fills and "ca" waits for flush, so
        // peekHistory(0) is the newest byte, 'a'.
        assertEquals("abcabcab", out.toString(StandardCharsets.US_ASCII));
        assertEquals('a', window.peekHistory(0));
        assertEquals('c', window.peekHistory(1));
        window.flush();
        assertEquals("abcabcabca", out.toString(StandardCharsets.US_ASCII));
    }
}
