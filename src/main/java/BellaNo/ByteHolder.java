/*
 * Wraps one byte that callers can read and replace through a shared reference; of simply calls the
 * constructor.
 */
package BellaNo;

public class ByteHolder {
	private byte value;
	public ByteHolder (byte value) {
		this.value = value;
	}
	public byte getValue() {
		return value;
	}
	public void setValue(byte value) {
		this.value = value;
	}
	public static ByteHolder of(byte value) {
		return new ByteHolder(value); 
	}
}
