package BellaNo;

/**
 * The interface for a stream encoder and decoder.
 */
public interface StreamCodec {
	public boolean hasMore();

	public int getBlockSize();

	public int getMaxLength();
	/**
	 * Encodes the input array into the output array.
	 * @param input The input source array.
	 * @param offset The offset to the input source array.
	 * @param length The number of bytes to read from the input source.
	 * @param output The output array.
	 * @param outlen The offset into the output array.
	 */
	public int encode(byte[] input, int offset, int length, byte[] output, int outlen) throws Exception;
	/**
	 * Decodes the input array.
	 * @param input The input source array.
	 * @param offset The offset to the input source array.
	 * @param length The number of bytes to read from the input source.
	 */
	public byte[] decode(byte[] input, int offset, int length) throws Exception;
}
