/*
 * Builds the server's OK and EOF replies; status ORs autocommit with the more-results bit, e.g.
 * 2|8 = 10 when another result follows.
 */
package BellaNo;

/** OK packet: affected rows, last insert id, warnings and info text. */
final class OkPacket {
	static final int SERVER_STATUS_AUTOCOMMIT = 2;
	static final int SERVER_MORE_RESULTS_EXISTS = 8;
	private final long affectedRows;
	private final long insertId;
	private final int warnings;
	private final String info;

	OkPacket(long affectedRows, long insertId, int warnings, String info) {
		this.affectedRows = affectedRows;
		this.insertId = insertId;
		this.warnings = warnings;
		this.info = info;
	}

	/**
	 * Layout: 0x00, length-encoded affected rows and insert id, status and warnings as two
	 * little-endian bytes each, then info unprefixed to the packet end; info must not be null.
	 */
	byte[] encode(int status) {
		TokenWriter w = new TokenWriter();
		w.writeByte(0);
		PacketIO.writeLength(w, affectedRows);
		PacketIO.writeLength(w, insertId);
		PacketIO.writeInt(w, status, 2);
		PacketIO.writeInt(w, warnings, 2);
		w.write(info.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		return w.toByteArray();
	}

	/** EOF packet. */
	static byte[] eof(int warnings, int status) {
		return new byte[] { (byte) 0xFE, (byte) warnings, (byte) (warnings >>> 8), (byte) status, (byte) (status >>> 8) };
	}

	static int status(boolean moreResults) {
		return SERVER_STATUS_AUTOCOMMIT | (moreResults ? SERVER_MORE_RESULTS_EXISTS : 0);
	}
}
