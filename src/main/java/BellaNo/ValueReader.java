/*
 * Decodes one value of the given type code from a TokenReader, reading little-endian fields and
 * leaving the reader past the value.
 */
package BellaNo;

import java.nio.charset.Charset;

/** Reads one parameter value of the binary protocol by its field type. */
final class ValueReader {
	static Object readValue(int type, TokenReader r, Charset charset) {
		// Bit 0x8000 flags unsigned: for code 1, byte 0xFF gives 255 unsigned and -1 signed.
		boolean unsigned = (type & 0x8000) != 0;
		switch (type & 0x7FFF) {
		case 1:
			return unsigned ? r.readByte() & 0xFF : (int) r.readByte();
		case 2:
		case 13:
			return unsigned ? r.readShort() : (int) (short) r.readShort();
		case 3:
		case 9:
			if (unsigned)
				return r.readInt() & 0xFFFFFFFFL;
			return r.readInt();
		case 8: {
			// Low word first; an unsigned all-ones value becomes BigInteger 18446744073709551615,
			// which a long cannot hold.
			long v = (r.readInt() & 0xFFFFFFFFL) | (long) r.readInt() << 32;
			return unsigned ? new java.math.BigInteger(Long.toUnsignedString(v)) : v;
		}
		case 4:
			return Float.intBitsToFloat(r.readInt());
		case 5:
			return Double.longBitsToDouble((r.readInt() & 0xFFFFFFFFL) | (long) r.readInt() << 32);
		case 6:
			return null;
		case 7:
		case 10:
		case 12: {
			// n is the count of bytes that follow: 4 gives the date only, 7 adds the time, and 11
			// adds microseconds.
			int n = r.readByte() & 0xFF;
			int[] f = new int[7];
			if (n >= 4) {
				f[0] = r.readShort();
				f[1] = r.readByte();
				f[2] = r.readByte();
			}
			if (n >= 7)
				for (int i = 3; i < 6; i++)
					f[i] = r.readByte();
			if (n >= 11)
				f[6] = r.readInt();
			if (type == 10)
				return java.sql.Date.valueOf(java.time.LocalDate.of(f[0], f[1], f[2]));
			// Month and day are raised to at least 1 so an all-zero value still builds;
			// microseconds times 1000 give nanoseconds.
			return java.sql.Timestamp.valueOf(java.time.LocalDateTime.of(f[0], Math.max(f[1], 1), Math.max(f[2], 1), f[3], f[4], f[5], f[6] * 1000));
		}
		case 11: {
			int n = r.readByte() & 0xFF;
			if (n == 0)
				return "00:00:00";
			boolean negative = r.readByte() != 0;
			// Days are folded into hours, so 1 day and 2 hours print as 26.
			long hours = (r.readInt() & 0xFFFFFFFFL) * 24 + r.readByte();
			int minutes = r.readByte(), seconds = r.readByte();
			String micros = n >= 12 ? String.format(".%06d", r.readInt()) : "";
			return String.format("%s%02d:%02d:%02d%s", negative ? "-" : "", hours, minutes, seconds, micros);
		}
		case 249:
		case 250:
		case 251:
		case 252:
		case 255:
			// These codes keep the raw bytes; every other code decodes them with charset.
			return r.readBytes((int) PacketIO.readLength(r));
		default:
			return new String(r.readBytes((int) PacketIO.readLength(r)), charset);
		}
	}
}
