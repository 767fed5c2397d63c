/*
 * Reads and writes the outer frame of a GSS token that uses the Kerberos mechanism. The frame is
 * the tag 96, a length, an OID tag, an OID length and the OID bytes; the payload follows. The
 * reading constructor parses this frame from a TokenReader and rejects every other tag or OID. It
 * stores how many payload bytes remain. The int constructor builds the same frame for a payload of
 * known size, and writeTo and encodedLength write and measure it with the same length rules.
 */
package BellaNo;

import java.io.IOException;

class GssToken
{
	public static final byte[] KERBEROS_OID = new byte[] {
		(byte)42,
		(byte)134,
		(byte)72,
		(byte)134,
		(byte)247,
		(byte)18,
		(byte)1,
		(byte)2,
		(byte)2
	};

	public byte[] mechType = null;

	public int payloadLength = 0;

	public GssToken(TokenReader in) throws Exception {
		int tag = in.readByte();
		if (tag != 96) {
			throw new IllegalArgumentException("Unknown GSS Token tag.");
		}
		int len = in.readByte();
		// Long form: the low 7 bits give how many length bytes follow, at most 4, read most
		// significant first.
		if ((len & 128) != 0x0) {
			int numOctets = len & 127;
			if (numOctets < 0 || numOctets > 4) {
				throw new IllegalArgumentException("Illegal GSS Token length.");
			}
			len = 0;
			while (numOctets > 0) {
				len = (len << 8) + (0xFF & in.readByte());
				numOctets--;
			}
			if (len < 0) {
				throw new IllegalArgumentException("Illegal GSS Token length.");
			}
		}
		tag = in.readByte();
		if (tag != 6) {
			throw new IllegalArgumentException("Unknown GSS Token MechType Type.");
		}
		int mechTypeLen = in.readByte();
		this.mechType = in.readBytes(mechTypeLen);
		if (!OidUtil.areEqual(KERBEROS_OID, this.mechType)) {
			throw new IllegalArgumentException("Unknown GSS Token MechType OID.");
		}
		// len covers the OID tag, OID length and OID bytes as well as the payload. With len 20 and
		// a 9-byte OID, 9 bytes of payload remain.
		this.payloadLength = len - this.mechType.length - 2;
	}

	public GssToken(int kerberosPayloadLength) {
		this.mechType = KERBEROS_OID;
		this.payloadLength = kerberosPayloadLength;
	}

	/**
	 * Writes only the frame and not the payload. It returns the number of bytes written, which
	 * equals encodedLength().
	 */
	public int writeTo(TokenWriter out) throws Exception {
		int length = 1 + this.mechType.length + 2;
		out.writeByte(96);
		length += writeLength(this.mechType.length + this.payloadLength + 2, out);
		out.writeByte(6);
		out.writeByte(9);
		out.write(this.mechType);
		return length;
	}

	public int encodedLength() {
		int len = 1 + lengthFieldSize(this.mechType.length + this.payloadLength + 2); // Tag byte and length field
		len += this.mechType.length + 2; // OID tag, OID length and OID bytes
		return len;
	}

	public int getPayloadLength() {
		return this.payloadLength;
	}

	/**
	 * Values below 128 take a single byte. Larger values take a byte of 128 plus the count of
	 * bytes that follow, then those bytes. For 300 it writes 130, 1, 44 and returns 3.
	 */
	private int writeLength(int len, TokenWriter out) throws IOException {
		if (len < 128) {
			out.writeByte((byte)len);
			return 1;
		}
		if (len < 256) {
			out.writeByte((byte)129);
			out.writeByte((byte)len);
			return 2;
		}
		if (len < 65536) {
			out.writeByte((byte)130);
			out.writeByte((byte)(len >> 8));
			out.writeByte((byte)len);
			return 3;
		}
		if (len < 16777216) {
			out.writeByte((byte)131);
			out.writeByte((byte)(len >> 16));
			out.writeByte((byte)(len >> 8));
			out.writeByte((byte)len);
			return 4;
		}
		out.writeByte((byte)132);
		out.writeByte((byte)(len >> 24));
		out.writeByte((byte)(len >> 16));
		out.writeByte((byte)(len >> 8));
		out.writeByte((byte)len);
		return 5;
	}

	/**
	 * Must stay in step with writeLength so that encodedLength matches what writeTo writes.
	 */
	private int lengthFieldSize(int len) {
		if (len < 128) {
			return 1;
		}
		if (len < 256) {
			return 2;
		}
		if (len < 65536) {
			return 3;
		}
		if (len < 16777216) {
			return 4;
		}
		return 5;
	}
}
