package BellaNo;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.utils.IOUtils;

/** Reading helpers for byte streams. */
final class StreamUtil {
    private StreamUtil() {
    }

    /** Reads until len bytes are in or the stream ends; returns the count read. */
    static int readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        return IOUtils.readFully(in, b, off, len);
    }

    /** One byte as 0..255, or -1 at the end. */
    static int readByte(InputStream in) throws IOException {
        return in.read();
    }

    /** An n-byte little-endian unsigned number; the end of the stream before it is an error. */
    static long readUnsigned(InputStream in, int n) throws IOException {
        long value = 0;
        for (int i = 0; i < n; i++) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException("Premature end of data");
            }
            value |= (long) b << (8 * i);
        }
        return value;
    }

    /** Skips up to n bytes; returns the count skipped, less than n only at the end. */
    static long skip(InputStream in, long n) throws IOException {
        return IOUtils.skip(in, n);
    }
}
