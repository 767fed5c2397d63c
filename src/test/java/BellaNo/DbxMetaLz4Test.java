/*
 * Checks Lz4FrameInputStream against frames written by Apache Commons Compress. sample builds
 * repetitive test data, and frame compresses it with 64 KB blocks, block and content checksums,
 * and linked or independent blocks. readAll drains a stream through a fixed-size buffer. The tests
 * decode every combination of block linking and read size, skip a skippable frame placed ahead of
 * the data, and expect a checksum error after one bit of the content checksum is flipped.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.apache.commons.compress.compressors.lz4.FramedLZ4CompressorOutputStream;
import org.apache.commons.compress.compressors.lz4.FramedLZ4CompressorOutputStream.BlockSize;
import org.apache.commons.compress.compressors.lz4.FramedLZ4CompressorOutputStream.Parameters;
import org.junit.jupiter.api.Test;

class DbxMetaLz4Test {
    /** 300 KB of slices of a 20 KB random pool: matches reach back across block boundaries. */
    private static byte[] sample() {
        // A fixed seed keeps the data, and so the frames, the same on every run.
        Random random = new Random(7);
        byte[] pool = new byte[20000];
        random.nextBytes(pool);
        byte[] data = new byte[300000];
        for (int pos = 0; pos < data.length;) {
            // Slices are 50 to 449 bytes long, and the last one is cut to whatever is left of the
            // 300000 bytes.
            int len = Math.min(50 + random.nextInt(400), data.length - pos);
            // The start is below pool.length - len, so each slice fits inside the pool.
            System.arraycopy(pool, random.nextInt(pool.length - len), data, pos, len);
            pos += len;
        }
        return data;
    }

    private static byte[] frame(byte[] data, boolean linked) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (FramedLZ4CompressorOutputStream lz4 = new FramedLZ4CompressorOutputStream(out,
                new Parameters(BlockSize.K64, true, true, linked))) {
            lz4.write(data);
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in, int chunk) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[chunk];
        // Reads until -1, writing only the n bytes each call returned.
        for (int n; (n = in.read(buf, 0, buf.length)) != -1;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    void decodesLinkedAndIndependentFramesWithChecksums() throws Exception {
        byte[] data = sample();
        for (boolean linked : new boolean[] { true, false }) {
            // 4096 is smaller than a 64 KB block and 100000 is larger, so reads both split blocks
            // and span several of them.
            for (int chunk : new int[] { 4096, 100000 }) {
                try (Lz4FrameInputStream in = new Lz4FrameInputStream(new ByteArrayInputStream(frame(data, linked)))) {
                    assertArrayEquals(data, readAll(in, chunk), "linked=" + linked + " chunk=" + chunk);
                    // The stream keeps returning -1 once the frame is done.
                    assertEquals(-1, in.read());
                }
            }
        }
    }

    @Test
    void skipsSkippableFrameAndRejectsBadContentChecksum() throws Exception {
        byte[] data = sample();
        byte[] framed = frame(data, true);
        ByteArrayOutputStream withSkip = new ByteArrayOutputStream();
        // A skippable frame holding three payload bytes, placed before the real frame; the decoder
        // must pass over it without adding anything to the output.
        withSkip.write(new byte[] { 0x53, 0x2A, 0x4D, 0x18, 3, 0, 0, 0, 9, 9, 9 });
        withSkip.write(framed);
        try (Lz4FrameInputStream in = new Lz4FrameInputStream(new ByteArrayInputStream(withSkip.toByteArray()))) {
            assertArrayEquals(data, readAll(in, 8192));
        }

        // With content checksum on, the frame ends in that checksum, so flipping its last bit
        // leaves the data intact but makes the check fail.
        framed[framed.length - 1] ^= 1;
        try (Lz4FrameInputStream in = new Lz4FrameInputStream(new ByteArrayInputStream(framed))) {
            IOException e = assertThrows(IOException.class, () -> readAll(in, 8192));
            assertEquals("Detected the checksum of the frame content mismatch", e.getMessage());
        }
    }
}
