package BellaNo;

import java.io.ByteArrayOutputStream;

/**
 * Growable byte buffer; its write(byte[]) declares no IOException.
 */
public class ResultBuffer extends ByteArrayOutputStream {

    @Override
    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    public void appendByte(byte b) {
        write(b);
    }

    public void appendBytes(byte[] b) {
        write(b, 0, b.length);
    }
}
