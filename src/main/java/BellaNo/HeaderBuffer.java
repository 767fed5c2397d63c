package BellaNo;

import java.io.ByteArrayOutputStream;

/**
 * Builds a fixed-width record: text fields padded with spaces, numbers with leading zeros.
 */
public class HeaderBuffer {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final boolean truncate;

    /** With truncate, an over-long field is cut to its width instead of being an error. */
    public HeaderBuffer(boolean truncate) {
        this.truncate = truncate;
    }

    public void appendText(String text) {
        out.writeBytes(Codec.toBytes(text));
    }

    public void appendField(String value, int width, String name) {
        byte[] b = Codec.toBytes(value);
        if (b.length > width) {
            if (!truncate) throw new IllegalArgumentException(name + " is longer than " + width + " characters: " + value);
            out.write(b, 0, width);
            return;
        }
        out.writeBytes(b);
        for (int i = b.length; i < width; i++) out.write(' ');
    }

    public void appendNumber(int value, int width, String name) {
        String s = Integer.toString(value);
        if (value < 0 || s.length() > width) {
            throw new IllegalArgumentException(name + " does not fit in " + width + " digits: " + value);
        }
        for (int i = s.length(); i < width; i++) out.write('0');
        appendText(s);
    }

    public void appendByte(int b) {
        out.write(b);
    }

    public void appendBytes(byte[] b) {
        out.writeBytes(b);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    /** Two bytes, high byte first, as an unsigned length. */
    public static int toLength(byte hi, byte lo) {
        return (hi & 0xff) << 8 | (lo & 0xff);
    }
}
