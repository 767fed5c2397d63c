package BellaNo;

/**
 * A client packet: a 3-byte little-endian payload length and a sequence id, then the payload.
 */
public abstract class Packet {
	private byte[] bytes;
	protected int length;
	protected int sequenceId;

	protected void readHeader(TokenReader reader) throws Exception {
		bytes = reader.getData();
		length = reader.readShort() | (reader.readByte() & 0xFF) << 16;
		sequenceId = reader.readByte() & 0xFF;
	}

	/** The raw packet, header included. */
	public byte[] getBytes() {
		return bytes;
	}
}
