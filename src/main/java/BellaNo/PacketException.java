package BellaNo;

/** A packet that cannot be read or written. */
public class PacketException extends Exception {
	private final int code;

	public PacketException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}
}
