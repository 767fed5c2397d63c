package BellaNo;

import java.nio.charset.Charset;

/** Strings and integers of the client/server protocol. */
final class PacketIO {

	/** A string running to the end of the packet. */
	static String readString(TokenReader reader, Charset charset) {
		return new String(reader.readBytes(reader.remaining()), charset);
	}

	/** A string ended by a terminator of termWidth zero bytes. */
	static String readString(TokenReader reader, Charset charset, int termWidth) {
		ResultBuffer out = new ResultBuffer();
		while (true) {
			byte[] unit = reader.readBytes(termWidth);
			boolean end = true;
			for (byte b : unit)
				end &= b == 0;
			if (end)
				return new String(out.toByteArray(), charset);
			out.appendBytes(unit);
		}
	}

	/** Writes s and its zero terminator. */
	static void writeString(TokenWriter writer, String s, Charset charset) {
		writer.write(s.getBytes(charset));
		writer.write("\0".getBytes(charset));
	}

	static long readUInt32(TokenReader reader) {
		return reader.readInt() & 0xFFFFFFFFL;
	}

	/** Writes a length-encoded integer. */
	static void writeLength(TokenWriter writer, long n) {
		if (n < 251) {
			writer.writeByte((int) n);
		} else if (n < 0x10000) {
			writer.writeByte(0xFC);
			writeInt(writer, n, 2);
		} else if (n < 0x1000000) {
			writer.writeByte(0xFD);
			writeInt(writer, n, 3);
		} else {
			writer.writeByte(0xFE);
			writeInt(writer, n, 8);
		}
	}

	/** Writes n as size little-endian bytes. */
	static void writeInt(TokenWriter writer, long n, int size) {
		for (int i = 0; i < size; i++)
			writer.writeByte((int) (n >>> (8 * i)));
	}

	/** Writes a length-encoded string. */
	static void writeLengthString(TokenWriter writer, byte[] b) {
		writeLength(writer, b.length);
		writer.write(b);
	}

	/** Reads a length-encoded integer. */
	static long readLength(TokenReader reader) {
		int first = reader.readByte() & 0xFF;
		switch (first) {
		case 0xFC:
			return reader.readShort();
		case 0xFD:
			return reader.readShort() | (reader.readByte() & 0xFF) << 16;
		case 0xFE:
			return readUInt32(reader) | (long) reader.readInt() << 32;
		default:
			return first;
		}
	}
}
