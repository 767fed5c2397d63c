package BellaNo;

import java.io.ByteArrayOutputStream;

/**
 * Streaming quoted-printable decoder: "=XX" becomes one byte and "=" at a line end joins the lines.
 * An escape cut off at the end of a call is finished by the next call.
 */
public class QuotedPrintableDecoder {
    private byte[] pending = new byte[0];

    public byte[] decode(byte[] data, int off, int len) {
        byte[] in = new byte[pending.length + len];
        System.arraycopy(pending, 0, in, 0, pending.length);
        System.arraycopy(data, off, in, pending.length, len);
        pending = new byte[0];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            if (in[i] != '=') {
                out.write(in[i]);
                continue;
            }
            if (i + 2 >= in.length && !(i + 1 < in.length && in[i + 1] == '\n')) {
                pending = java.util.Arrays.copyOfRange(in, i, in.length);
                break;
            }
            if (in[i + 1] == '\n') {
                i += 1;
            } else if (in[i + 1] == '\r' && in[i + 2] == '\n') {
                i += 2;
            } else {
                int hi = Character.digit(in[i + 1], 16);
                int lo = Character.digit(in[i + 2], 16);
                if (hi < 0 || lo < 0) {
                    out.write('=');
                } else {
                    out.write(hi * 16 + lo);
                    i += 2;
                }
            }
        }
        return out.toByteArray();
    }
}
