package BellaNo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

// Reader for the LZ4 frame format
class Lz4FrameInputStream extends InputStream {

    /**
     * currentStream is the active block: a raw BlockInputStream or a BlockDecompressStream
     * wrapping one. It is null before the first block and between blocks.
     */
    private InputStream input;
    private InputStream currentStream;

    /** Frame header of the block we are decompressing is stored here */
    private final FrameHeader header;

    /** Internal frame checksum computation */
    private StreamChecksum contentChecksum;

    /** Internally used for single byte read requests */
    private byte[] oneByte;

    /** LZ4 decompressor's window for storing previously decompressed result related to active stream */
    private byte[] window;

    /** Current offset within the active window */
    private int windowOffset;

    /** Block checksum computation */
    private StreamChecksum blockChecksum;

    /** Signals that the end mark has been seen. */
    private boolean finished;

    /**
     * The whole frame header is read and checked here. A bad magic number, an unsupported version,
     * a dictionary ID or a header checksum mismatch makes construction fail with IOException.
     */
    public Lz4FrameInputStream(InputStream input) throws IOException {
        this.input = input;
        this.header = new FrameHeader();
        this.oneByte = new byte[1];
        this.window = new byte[196608];
        readFrameHeader();
    }

    @Override
    public int read() throws IOException {
        // Masking with 0xFF maps the byte to 0..255, so a data byte of 0xFF is never confused with
        // the -1 end marker.
        if (-1 == read(oneByte, 0, 1)) {
            return -1;
        }
        return oneByte[0] & 0xFF;
    }

    @Override
    public void close() throws IOException {
        // The block stream is closed first and the source is closed in finally even if that
        // throws. Nulling the fields makes a second close do nothing.
        window = null;
        oneByte = null;
        try {
            if (currentStream != null) {
                currentStream.close();
                currentStream = null;
            }
        } finally {
            if (input != null) {
                input.close();
                input = null;
            }
        }
    }

    @Override
    public int read(byte[] bytes, int pos, int len) throws IOException {
        // Once the end mark has been seen, every later call returns -1 without touching the
        // source.
        if (finished) {
            return -1;
        }

        // A zero-length request returns 0 before any block switch, so it never consumes a block
        // size or a checksum from the source.
        if (len == 0) {
            return 0;
        }

        int read;

        // Move to the next block when there is no current block or it is exhausted
        if (currentStream == null || -1 == (read = currentStream.read(bytes, pos, len))) {
            // Order matters: the 4-byte block checksum follows the block data in the source. It
            // must be consumed before readNextBlock reads the next 4-byte block size.
            if (currentStream != null) {
                currentStream.close();
                currentStream = null;
                verifyBlockChecksum();
            }
            readNextBlock();

            // readNextBlock sets finished when it meets the end mark, leaving currentStream null.
            if (finished) {
                return -1;
            }

            read = currentStream.read(bytes, pos, len);
        }

        // Maintain the LZ4 window for the LZ4 decompressor
        if (read != -1) {
            // With dependent blocks, decompressed output is kept in the window so that the next
            // block's decompressor can refer back to it.
            if (!header.descriptor.flags.blockIndependence) {
                // hold the read data so we can have it in the window for the next block
                appendToWindow(bytes, pos, read);
            }
            // The content checksum covers decompressed bytes, not the compressed block data.
            if (header.descriptor.flags.contentChecksumFlag) {
                // Update the content checksum
                contentChecksum.update(bytes, pos, read);
            }
        }

        return read;
    }

    /**
     * Read the frame header from the input stream
     *
     * @throws IOException
     *             If any underlying IO errors occur
     */
    private void readFrameHeader() throws IOException {
        // Read the magic bytes and ensure the stream is in the frame format
        checkMagicNumber();

        // Read the frame descriptor
        readFrameDescriptor();
    }

    /**
     * Check whether the frame magic number is read (skip any skippable frames)
     *
     * @throws IOException
     *             If any underlying IO errors occur
     */
    private void checkMagicNumber() throws IOException {
        if (StreamUtil.readFully(input, header.magicBytes, 0, 4) < 4) {
            throw new IOException("Expecting more stream data while reading frame magic number");
        }

        // Skip any skippable frames
        skipSkippableFrames();

        // After any skippable frames, magicBytes holds the magic of the first real frame.
        if (!Arrays.equals(header.magicBytes, FrameHeader.MAGIC_NUMBER)) {
            throw new IOException("Unknown LZ4 frame format header");
        }
    }

    /**
     * Read the frame header from the underlying stream and validates the header;
     * <p>
     * Frame descriptor.
     *
     * <pre>
     * FLG     BD      (Content Size)  (Dictionary ID)     HC
     * 1 byte  1 byte  0 - 8 bytes     0 - 4 bytes         1 byte
     * </pre>
     *
     * @throws IOException
     *             If any IO errors occur
     */
    private void readFrameDescriptor() throws IOException {

        // the descriptor
        int flg = StreamUtil.readByte(input);
        if (flg == -1) {
            throw new IOException("Expecting more stream data while reading 'FLG' field of frame descriptor");
        }
        // Set the version and the flags
        header.descriptor.version = (byte) (flg & 0xC0);
        // FLG layout: version in bits 7-6, then one flag per bit. Example: flg 0x64 gives version
        // 0x40, independent blocks and a content checksum.
        header.descriptor.flags.blockIndependence = (flg & 0x20) != 0;
        header.descriptor.flags.blockChecksumFlag = (flg & 0x10) != 0;
        header.descriptor.flags.contentSizePresent = (flg & 0x08) != 0;
        header.descriptor.flags.contentChecksumFlag = (flg & 0x04) != 0;
        header.descriptor.flags.reserved = (flg & 0x02) != 0;
        header.descriptor.flags.dictionaryIdPresent = (flg & 0x01) != 0;

        // Only version bits 01 (masked value 64) are accepted. The message shows the shifted
        // value, for example 0 for flg 0x24.
        if (64 != header.descriptor.version) {
            throw new IOException("Unsupported LZ4 version " + (flg >> 6));
        }

        final int bd = StreamUtil.readByte(input);
        if (bd == -1) {
            throw new IOException("Expecting more stream data while reading 'BD' field of frame descriptor");
        }
        // BD bits 6-4 index BLOCK_MAX_SIZES. Example: bd 0x70 gives index 7, which is 4 MiB, and
        // indices 0 to 3 all give 64 KiB.
        header.descriptor.blockMaxSize = FrameHeader.BLOCK_MAX_SIZES[(bd & 0x70) >> 4];

        // Optional content sizes
        byte contentSizeBytes[] = null;
        // When present, the content size is always 8 bytes. It is stored and fed into the header
        // checksum but otherwise ignored.
        if (header.descriptor.flags.contentSizePresent) {
            contentSizeBytes = header.descriptor.contentSizeBytes;
            try {
                if (StreamUtil.readFully(input, contentSizeBytes, 0, contentSizeBytes.length) < contentSizeBytes.length) {
                    throw new IOException("Expecting more stream data");
                }
            } catch (Exception e) {
                throw new IOException("Expecting more stream data while reading 'Content Size' field of frame descriptor", e);
            }
        }

        // Optional dictionary identifiers
        // Frames with a dictionary ID are rejected outright.
        if (header.descriptor.flags.dictionaryIdPresent) {
            throw new IOException("Unsupported the 'Dictionary ID' flag of LZ4 frame descriptor");
        }

        final int headerChecksum = StreamUtil.readByte(input);
        if (headerChecksum == -1) {
            throw new IOException("Expecting more stream data while reading 'HC' field of frame descriptor");
        }

        // The header checksum covers FLG, BD and the optional content size, but not the magic. HC
        // is the second byte of that hash.
        contentChecksum = new StreamChecksum(0);
        contentChecksum.updateByte(flg);
        contentChecksum.updateByte(bd);
        contentChecksum.update(contentSizeBytes, 0, contentSizeBytes == null ? 0 : contentSizeBytes.length);

        // Validate header checksum
        final int realChecksum = (int) ((contentChecksum.getValue() >> 8) & 0xFF);
        // The reset lets the same object start fresh as the content checksum.
        contentChecksum.reset();

        header.descriptor.headerChecksum = headerChecksum;
        if (headerChecksum != realChecksum) {
            throw new IOException("Detected the checksum of LZ4 frame header mismatch");
        }
    }

    private void readNextBlock() throws IOException {
        // Bit 31 of the block size marks an uncompressed block; the low 31 bits give the stored
        // data length.
        long blockSize = StreamUtil.readUnsigned(input, 4);

        // See if blocks ended
        int dataSize = (int) (blockSize & 0x7FFFFFFF);
        // A data size of zero is the end mark. The content checksum, if any, follows it directly.
        if (dataSize == 0) {
            // End mark reached
            verifyContentChecksum();
            finished = true;
            return;
        }

        // There are still more blocks left in this stream
        BlockInputStream block = new BlockInputStream(input, dataSize, oneByte);

        if (header.descriptor.flags.blockChecksumFlag) {
            // One checksum object is shared by all blocks; verifyBlockChecksum resets it after
            // each comparison.
            if (blockChecksum == null) {
                blockChecksum = new StreamChecksum(0);
            }
            block.setChecksum(blockChecksum);
        }

        // A clear high bit marks a compressed block
        if ((blockSize & 0x80000000) == 0) {
            // Wrap block with a block decompressor wrapper
            currentStream = new BlockDecompressStream(block, oneByte, window, windowOffset);
        } else {
            // Read from block directly
            currentStream = block;
        }
    }

    private void verifyContentChecksum() throws IOException {
        // If there's a checksum, read it in and check it
        if (header.descriptor.flags.contentChecksumFlag) {
            long checksum = StreamUtil.readUnsigned(input, 4);
            if (checksum != contentChecksum.getValue()) {
                throw new IOException("Detected the checksum of the frame content mismatch");
            }
        }
        // The reset runs whether or not a content checksum was present in the frame.
        contentChecksum.reset();
    }

    private void verifyBlockChecksum() throws IOException {
        if (header.descriptor.flags.blockChecksumFlag) {
            long checksum = StreamUtil.readUnsigned(input, 4);
            if (checksum != blockChecksum.getValue()) {
                throw new IOException("Detected the checksum of the data block mismatch");
            }
            blockChecksum.reset();
        }
    }

    private void skipSkippableFrames() throws IOException {
        // The loop repeats so that consecutive skippable frames are all consumed. Each one is a
        // 4-byte size followed by that many bytes.
        while (((header.magicBytes[0] & FrameHeader.SKIPPABLE_MAGIC[0]) != 0) && (header.magicBytes[1] == FrameHeader.SKIPPABLE_MAGIC[1]) && (header.magicBytes[2] == FrameHeader.SKIPPABLE_MAGIC[2])
                && (header.magicBytes[3] == FrameHeader.SKIPPABLE_MAGIC[3])) {

            // Need to skip
            // The size is the content length
            int skipFrameSize = (int) StreamUtil.readUnsigned(input, 4);

            // Skip the frame size
            int skipped = (int) StreamUtil.skip(input, skipFrameSize);

            // A short skip means the source ended inside a skippable frame.
            if (skipped != skipFrameSize) {
                throw new IOException("Expecting more stream data while skipping skippable frame");
            }

            if (StreamUtil.readFully(input, header.magicBytes, 0, 4) != 4) {
                throw new IOException("Expecting more stream data while reading frame magic number");
            }
        }
    }

    private void appendToWindow(byte[] src, int offset, int len) throws IOException {
        // Only the last 65536 bytes are needed: when the array is full they slide to its front.
        if (len >= 65536) {
            System.arraycopy(src, offset + len - 65536, window, 0, 65536);
            windowOffset = 65536;
            return;
        }
        if (windowOffset + len > window.length) {
            System.arraycopy(window, windowOffset - 65536, window, 0, 65536);
            windowOffset = 65536;
        }

        // Copy the previous decompressed content into the active window
        System.arraycopy(src, offset, window, windowOffset, len);
        windowOffset += len;
    }

    /**
     * Simple wrapper for an input stream to a single block and the expected length; Enables checksum as
     * well.
     */
    static class BlockInputStream extends InputStream {

        /** Number of bytes in this block */
        private final int limit;

        /** Single byte buffer used for single-byte reads */
        private final byte[] buffer;

        /** Source inputstream to use in read calls */
        private final InputStream source;

        /** Number of bytes read from source stream so far */
        private int count;

        /** Checksum updated with the bytes read, or null */
        private StreamChecksum checksum;

        /**
         * limit is the stored byte count of one block. buffer is shared with the outer stream for
         * single-byte reads.
         */
        public BlockInputStream(InputStream source, int limit, byte[] buffer) {
            this.source = source;
            this.limit = limit;
            this.buffer = buffer;
            count = 0;
        }

        public void setChecksum(StreamChecksum checksum) {
            this.checksum = checksum;
        }

        @Override
        public int read() throws IOException {
            if (-1 != read(buffer, 0, 1)) {
                return buffer[0] & 0xFF;
            } else {
                return -1;
            }
        }

        @Override
        public int read(byte[] bytes, int pos, int len) throws IOException {

            int available = limit - count;
            if (available <= 0) {
                return -1;
            }

            // The read is clamped to the bytes left in the block; source.read may still return
            // fewer.
            len = Math.min(len, available);

            int readBytes = source.read(bytes, pos, len);

            if (readBytes != -1) {
                count += readBytes;
                // The checksum is updated only with bytes actually read, so it covers the stored
                // block data.
                if (checksum != null) {
                    checksum.update(bytes, pos, readBytes);
                }
            }
            return readBytes;
        }

        @Override
        public int available() throws IOException {
            // This reports the bytes left in the block, not what the source can supply without
            // blocking.
            return Math.max(limit - count, 0);
        }

    }

    /**
     * The LZ4 Frame Header
     *
     * <pre>
     *       Magic Number   Frame Descriptor   1..*Data Block   End Mark    Content Checksum
     * Size  4 bytes        3 - 15 bytes      Until End Flag   4 bytes     0-4 bytes
     * </pre>
     */
    static class FrameHeader {

        /** Magic bytes for LZ4 frame */
        public static final byte[] MAGIC_NUMBER = { (byte) 0x04, (byte) 0x22, (byte) 0x4D, (byte) 0x18 };

        /** Skippable frames magic bytes for LZ4 stream. */
        public static final byte[] SKIPPABLE_MAGIC = { (byte) 0x50, (byte) 0x2A, (byte) 0x4D, (byte) 0x18 };

        /** Block maximum sizes, indexed by the block size bits of BD */
        public static final int[] BLOCK_MAX_SIZES = new int[] { 64 * 1024, 64 * 1024, 64 * 1024, 64 * 1024, 64 * 1024, 256 * 1024, 1024 * 1024, 4 * 1024 * 1024 };

        /** Magic number bytes of the current frame */
        public byte[] magicBytes = new byte[4];

        /** Descriptor field */
        public FrameDescriptor descriptor = new FrameDescriptor();

        /** The frame descriptor */
        public static class FrameDescriptor {

            /**
             * Data block version and flags
             * <p>
             * Version, Block Independence flag, Block checksum flag, Content size flag, Content checksum flag and
             * Dictionary Id flag
             *
             * <pre>
             * ||  VV  |   B   |   B   |   C   |   C   |   R | D     ||
             * ||  00  |   0   |   0   |   0   |   0   |   0 | 0     ||
             * </pre>
             */
            public byte version;
            /**
             * The flags are filled from the FLG byte by readFrameDescriptor.
             */
            public FrameFlags flags = new FrameFlags();

            /** Block maximum size */
            public int blockMaxSize;

            /** Content size. Optional, and any value is accepted */
            public byte contentSizeBytes[] = new byte[8];

            /** Dictionary ID. Optional, and any value is accepted */
            public byte dictionaryIdBytes[] = new byte[4];

            /** Header checksum byte */
            public int headerChecksum;

            /** Frame descriptor flags */
            static class FrameFlags {
                public boolean blockIndependence;
                public boolean blockChecksumFlag;
                public boolean contentSizePresent;
                public boolean contentChecksumFlag;
                public boolean reserved;
                public boolean dictionaryIdPresent;

                /**
                 * The private constructor allows creation only inside the enclosing classes.
                 */
                private FrameFlags() {

                }
            }
        }
    }
}
