package BellaNo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.commons.compress.compressors.lz4.BlockLZ4CompressorInputStream;

/**
 * The decompressed bytes of one LZ4 block. With linked blocks, the last 64 KiB before
 * windowOffset in window are the earlier output the block's matches may refer to.
 */
class BlockDecompressStream extends InputStream {
    private static final int WINDOW_SIZE = 65536;

    private final BlockLZ4CompressorInputStream decoder;
    private final byte[] oneByte;

    BlockDecompressStream(InputStream block, byte[] oneByte, byte[] window, int windowOffset) throws IOException {
        this.decoder = new BlockLZ4CompressorInputStream(block);
        this.oneByte = oneByte;
        int history = Math.min(windowOffset, WINDOW_SIZE);
        if (history > 0) {
            decoder.prefill(Arrays.copyOfRange(window, windowOffset - history, windowOffset));
        }
    }

    @Override
    public int read() throws IOException {
        return read(oneByte, 0, 1) == -1 ? -1 : oneByte[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return decoder.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        decoder.close();
    }
}
