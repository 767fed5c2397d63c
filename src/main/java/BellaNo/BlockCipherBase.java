package BellaNo;

/**
 * Block engine: once the subclass has its key (ready and keyed), process() runs transformBlock()
 * on each whole block of buffer[offset, offset + length) in place, through the block field.
 */
abstract class BlockCipherBase {
    protected int mode;
    protected boolean ready;
    protected boolean keyed;
    protected byte[] block;
    private final byte[] buffer;
    private final int offset;
    private final int length;

    /** mode 3 and 4 encrypt; the others decrypt. */
    BlockCipherBase(byte[] buffer, int blockSize, int keyUnit, int offset, int length, int mode) {
        this.buffer = buffer;
        this.block = new byte[blockSize];
        this.offset = offset;
        this.length = length;
        this.mode = mode;
    }

    public void process() throws Exception {
        if (!ready || !keyed)
            throw new CryptoException("Cipher not initialized", null);
        for (int p = offset; p + block.length <= offset + length; p += block.length) {
            System.arraycopy(buffer, p, block, 0, block.length);
            transformBlock();
            System.arraycopy(block, 0, buffer, p, block.length);
        }
    }

    protected abstract void transformBlock() throws Exception;
}
