package BellaNo;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Write window for a back-reference decoder: bytes go into a fixed ring array and are sent to the
 * output whenever the end of the array is reached or flush is called. Sent bytes stay in the array
 * as history, so later copies can read up to one buffer length back. setBufferSize must run before
 * any write, and setOutput flushes pending bytes to the old stream before switching.
 */
public class CircularOutputBuffer
{
	byte[] buffer;

	int bufferSize = 0;

	int writePos;

	int flushPos;

	OutputStream out;

	public void setBufferSize(int newBufferSize) {
		// A new array is allocated only when the size changes; otherwise the old contents are kept
		// but both positions go back to zero.
		if (this.buffer == null || this.bufferSize != newBufferSize) {
			this.buffer = new byte[newBufferSize];
		}
		this.bufferSize = newBufferSize;
		this.writePos = 0;
		this.flushPos = 0;
	}

	public void setOutput(OutputStream out) throws IOException {
		close();
		this.out = out;
	}

	public void close() throws IOException {
		flush();
		this.out = null;
	}

	/**
	 * Passing true leaves both positions untouched.
	 */
	public void reset(boolean keepHistory) {
		if (!keepHistory) {
			this.flushPos = 0;
			this.writePos = 0;
		}
	}

	public void flush() throws IOException {
		int count = this.writePos - this.flushPos;
		if (count == 0) {
			return;
		}
		this.out.write(this.buffer, this.flushPos, count);
		// When the array is full, writing restarts at index 0, so the bytes just sent become the
		// oldest history.
		if (this.writePos >= this.bufferSize) {
			this.writePos = 0;
		}
		this.flushPos = this.writePos;
	}

	public void copyFromHistory(int position, int count) throws IOException {
		// position counts back from the last byte written: position 0 is that byte. With writePos
		// 1 and position 3 the index is -3, which wraps to bufferSize - 3. Bytes are copied one at
		// a time, so a count larger than the distance repeats the pattern; position 0 with count 3
		// writes the last byte three more times.
		int history = this.writePos - position - 1;
		if (history < 0) {
			history += this.bufferSize;
		}
		while (count != 0) {
			if (history >= this.bufferSize) {
				history = 0;
			}
			this.buffer[this.writePos++] = this.buffer[history++];
			if (this.writePos >= this.bufferSize) {
				flush();
			}
			count--;
		}
	}

	public void writeByte(byte b) throws IOException {
		this.buffer[this.writePos++] = b;
		if (this.writePos >= this.bufferSize) {
			flush();
		}
	}

	public byte peekHistory(int position) {
		int history = this.writePos - position - 1;
		if (history < 0) {
			history += this.bufferSize;
		}
		return this.buffer[history];
	}
}
