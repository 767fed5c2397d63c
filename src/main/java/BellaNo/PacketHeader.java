/*
 * Reads headers from a TokenReader or builds them from an id and OidUtil, then writes the raw
 * bytes back.
 */
package BellaNo;

// Parses and builds the 8-byte packet header.

class PacketHeader {

	public int id;
	public int length;
	public int flags;
	public byte[] header = new byte[8];
	
	/**
	 * Fields are read in pairs of bytes, and bytes 6–7 are read but discarded. Flags of 0x0000,
	 * 0x0200 or 0x1000 enable the toggle, and any other value disables it. The state is always
	 * reset to 0.
	 */
	public PacketHeader(TokenReader reader, ToggleState state) throws Exception {
		header = reader.readBytes(header.length);
		id = TokenReader.readUInt16(header, 0);
		length = TokenReader.readUInt16(header, 2);
		flags = TokenReader.readUInt16(header, 4);
		TokenReader.readUInt16(header, 6);
		switch (flags) {
		case 0x0000:
		case 0x0200:
		case 0x1000:
			state.setEnabled(true);
			break;
		default:
			state.setEnabled(false);
			break;
		}
		state.setState(0);
	}
	
	/**
	 * Writes id, length and flags high byte first, and fills bytes 6–7 with 65535.
	 */
	public PacketHeader(int id, ToggleState state, OidUtil oidUtil) throws Exception {
		this.id = id;
		length = oidUtil.getLength();
		flags = oidUtil.getFlags(state.isEnabled());
		header[0] = (byte)(id >>> 8);
		header[1] = (byte)(id & 0xFF);
		header[2] = (byte)(length >>> 8);
		header[3] = (byte)(length & 0xFF);
		header[4] = (byte)(flags >>> 8);
		header[5] = (byte)(flags & 0xFF);
		TokenWriter.writeUInt16(header, 6, 65535);
	}
	
	/** An EOF packet of the client/server protocol: 0xFE, warning count and status flags. */
	public PacketHeader(int warnings, int status) {
		// Only the header bytes are set here; id, length and flags stay 0.
		header = OkPacket.eof(warnings, status);
	}

	public void writeTo(TokenWriter writer) throws Exception {
		writer.write(header);
	}
}
