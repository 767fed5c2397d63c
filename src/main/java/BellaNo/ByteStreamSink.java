package BellaNo;

import java.io.OutputStream;

/**
 * Binary sink for multiple output streams
 *
 */
interface ByteStreamSink extends ByteSink
{
	/**
	 * Open the output stream with the given number
	 */
	OutputStream openStream(int streamNumber, boolean readOnly);
	
	/**
	 * Write a data to the specified stream
	 */
	void writeBytes(int streamNumber, byte b[], int offs, int len);
	
	/**
	 * Write an integer value to the specified stream
	 */
	void writeInt(int streamNumber, int value);
	
	/**
	 * Check if specified stream is open
	 */
	boolean isOpen(int streamNumber);
}
