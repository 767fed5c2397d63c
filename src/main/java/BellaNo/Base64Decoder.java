package BellaNo;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

/**
 * Streaming base64 decoder: each call decodes the complete 4-character groups it has and keeps the
 * rest for the next call. Line breaks and other characters outside the alphabet are skipped.
 */
public class Base64Decoder {
    private final StringBuilder pending = new StringBuilder();

    public byte[] decode(byte[] data, int off, int len) {
        for (int i = off; i < off + len; i++) {
            char c = (char) (data[i] & 0xff);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '+' || c == '/' || c == '=') {
                pending.append(c);
            }
        }
        int whole = pending.length() / 4 * 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Base64.Decoder decoder = Base64.getDecoder();
        for (int g = 0; g < whole; g += 4) {
            out.writeBytes(decoder.decode(pending.substring(g, g + 4)));
        }
        pending.delete(0, whole);
        return out.toByteArray();
    }
}
