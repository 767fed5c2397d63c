package BellaNo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class Compressor {

    /**
     * Decompresses data of the given Content-Encoding (gzip or deflate) into out. False when the
     * encoding is unknown or the data can't be read.
     */
    public static boolean decompress(byte[] data, String encoding, OutputStream out) {
        String enc = encoding == null ? "" : encoding.trim().toLowerCase();
        try {
            InputStream in;
            if (enc.equals("gzip") || enc.equals("x-gzip")) {
                in = new GZIPInputStream(new ByteArrayInputStream(data));
            } else if (enc.equals("deflate")) {
                in = new InflaterInputStream(new ByteArrayInputStream(data));
            } else {
                return false;
            }
            try (InputStream is = in) {
                is.transferTo(out);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
