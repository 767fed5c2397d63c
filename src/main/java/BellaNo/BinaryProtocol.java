/*
 * Reads and writes Thrift binary-protocol values on an AbstractStream. Each write puts the value
 * into the shared 8-byte buf, or a fresh byte array for strings and binaries, and passes it to
 * stream.write. Each read goes through readBytes, which loops until exactly the asked count has
 * arrived. Message headers carry a version word on output when strictWrite is set. On input a
 * negative first word marks a versioned header, and strictRead refuses the unversioned form.
 * Lengths read from the stream pass checkSize before an array of that size is made.
 */
package BellaNo;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;

/**
 * The Thrift binary encoding: big-endian numbers, length-prefixed strings, fields as type byte
 * plus 16-bit id. Strict mode puts a version word in front of message headers. Also writes and
 * reads the presence bitsets of the tuple encoding.
 */
public class BinaryProtocol extends TProtocol {
    /**
     * The version sits in the top 16 bits of the first header word and the message type in the low
     * byte; a type-1 message starts with 0x80010001.
     */
    private static final int VERSION_MASK = 0xffff0000;
    private static final int VERSION_1 = 0x80010000;

    private final AbstractStream stream;
    private final boolean strictRead;
    private final boolean strictWrite;
    /**
     * Scratch space for numbers of up to 8 bytes, reused by every write.
     */
    private final byte[] buf = new byte[8];

    public BinaryProtocol(AbstractStream stream) {
        // Accepts headers with or without a version word, and writes the version word.
        this(stream, false, true);
    }

    public BinaryProtocol(AbstractStream stream, boolean strictRead, boolean strictWrite) {
        this.stream = stream;
        this.strictRead = strictRead;
        this.strictWrite = strictWrite;
    }

    /** The stream this protocol reads and writes. */
    public AbstractStream getStream() {
        return stream;
    }

    @Override
    public void writeMessageBegin(MessageIdentifier message) throws QueryException {
        if (strictWrite) {
            // VERSION_1 sets the sign bit, which is how readMessageBegin tells this form apart
            // from the old one.
            writeI32(VERSION_1 | message.type);
            writeString(message.name);
        } else {
            // Old form: the name's length comes first, and it is never negative.
            writeString(message.name);
            writeByte(message.type);
        }
        writeI32(message.seqId);
    }

    @Override
    public void writeFieldBegin(TField field) throws QueryException {
        writeByte(field.type);
        writeI16(field.id);
    }

    @Override
    public void writeFieldStop() throws QueryException {
        // Type byte 0 is the stop marker that ends a struct's fields; readFieldBegin reads no id
        // after it.
        writeByte((byte) 0);
    }

    @Override
    public void writeListBegin(TList list) throws QueryException {
        writeByte(list.elemType);
        writeI32(list.size);
    }

    @Override
    public void writeMapBegin(TMap map) throws QueryException {
        writeByte(map.keyType);
        writeByte(map.valueType);
        writeI32(map.size);
    }

    @Override
    public void writeBool(boolean b) throws QueryException {
        writeByte(b ? (byte) 1 : (byte) 0);
    }

    @Override
    public void writeByte(byte b) throws QueryException {
        buf[0] = b;
        stream.write(buf, 0, 1);
    }

    private void writeI16(short s) throws QueryException {
        buf[0] = (byte) (s >> 8);
        buf[1] = (byte) s;
        stream.write(buf, 0, 2);
    }

    @Override
    public void writeI32(int i) throws QueryException {
        for (int k = 0; k < 4; k++) {
            // Most significant byte first: 258 is written as 00 00 01 02.
            buf[k] = (byte) (i >> (24 - 8 * k));
        }
        stream.write(buf, 0, 4);
    }

    @Override
    public void writeI64(long l) throws QueryException {
        for (int k = 0; k < 8; k++) {
            buf[k] = (byte) (l >> (56 - 8 * k));
        }
        stream.write(buf, 0, 8);
    }

    @Override
    public void writeString(String s) throws QueryException {
        // The prefix is the UTF-8 byte count, not the character count: "é" gets length 2.
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeI32(bytes.length);
        stream.write(bytes, 0, bytes.length);
    }

    /** Writes the buffer's remaining bytes; its position is left unchanged. */
    @Override
    public void writeBinary(ByteBuffer bin) throws QueryException {
        byte[] bytes = Comparators.toByteArray(bin);
        writeI32(bytes.length);
        stream.write(bytes, 0, bytes.length);
    }

    /** Presence bits of the tuple encoding: ceil(width/8) bytes, bit 0 in the last byte. */
    public void writeBitSet(BitSet bits, int width) throws QueryException {
        // With width 10 there are 2 bytes: bit 9 becomes bit 1 of bytes[0], and bit 0 becomes bit
        // 0 of bytes[1]. Set bits at or past width are not written.
        byte[] bytes = new byte[(width + 7) / 8];
        for (int i = bits.nextSetBit(0); i >= 0 && i < width; i = bits.nextSetBit(i + 1)) {
            bytes[bytes.length - i / 8 - 1] |= (byte) (1 << (i % 8));
        }
        stream.write(bytes, 0, bytes.length);
    }

    public BitSet readBitSet(int width) throws QueryException {
        byte[] bytes = readBytes((width + 7) / 8);
        BitSet bits = new BitSet();
        // Every bit of the padded bytes is read, so a padding bit set in the input appears at an
        // index at or past width.
        for (int i = 0; i < bytes.length * 8; i++) {
            if ((bytes[bytes.length - i / 8 - 1] & (1 << (i % 8))) != 0) {
                bits.set(i);
            }
        }
        return bits;
    }

    @Override
    public MessageIdentifier readMessageBegin() throws QueryException {
        int size = readI32();
        // Only a versioned header can start with a negative word, because a name length is never
        // negative.
        if (size < 0) {
            if ((size & VERSION_MASK) != VERSION_1) {
                throw new RequiredFieldException("Bad version in readMessageBegin");
            }
            // The type is the low byte of the version word; the name and seqId follow it.
            return new MessageIdentifier(readString(), (byte) (size & 0xff), readI32());
        }
        if (strictRead) {
            throw new RequiredFieldException("Missing version in readMessageBegin, old client?");
        }
        // Here size is the name's length, already known to be non-negative.
        return new MessageIdentifier(new String(readBytes(size), StandardCharsets.UTF_8), readByte(), readI32());
    }

    @Override
    public TStruct readStructBegin() {
        return new TStruct("");
    }

    @Override
    public TField readFieldBegin() throws QueryException {
        byte type = readByte();
        // A stop field has no id, so it comes back as id 0.
        return new TField("", type, type == 0 ? 0 : readI16());
    }

    @Override
    public TList readListBegin() throws QueryException {
        return new TList(readByte(), checkSize(readI32()));
    }

    @Override
    public TMap readMapBegin() throws QueryException {
        return new TMap(readByte(), readByte(), checkSize(readI32()));
    }

    @Override
    public TList readSetBegin() throws QueryException {
        return readListBegin();
    }

    @Override
    public boolean readBool() throws QueryException {
        // Only byte 1 reads as true; any other value reads as false.
        return readByte() == 1;
    }

    @Override
    public byte readByte() throws QueryException {
        return readBytes(1)[0];
    }

    @Override
    public short readI16() throws QueryException {
        byte[] b = readBytes(2);
        return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
    }

    @Override
    public int readI32() throws QueryException {
        // readLong gives 0 to 2^32-1, and the int cast restores the sign: FF FF FF FF reads as -1.
        return (int) readLong(4);
    }

    @Override
    public long readI64() throws QueryException {
        return readLong(8);
    }

    @Override
    public double readDouble() throws QueryException {
        return Double.longBitsToDouble(readI64());
    }

    @Override
    public String readString() throws QueryException {
        return new String(readBytes(checkSize(readI32())), StandardCharsets.UTF_8);
    }

    @Override
    public ByteBuffer readBinary() throws QueryException {
        return ByteBuffer.wrap(readBytes(checkSize(readI32())));
    }

    private long readLong(int n) throws QueryException {
        byte[] b = readBytes(n);
        long v = 0;
        for (int k = 0; k < n; k++) {
            v = (v << 8) | (b[k] & 0xff);
        }
        return v;
    }

    private static int checkSize(int size) throws QueryException {
        // Refuses a corrupt length such as 0xFFFFFFF0 before any array is made for it.
        if (size < 0) {
            throw new RequiredFieldException("Negative length: " + size);
        }
        return size;
    }

    private byte[] readBytes(int n) throws QueryException {
        byte[] b = new byte[n];
        int got = 0;
        while (got < n) {
            int r = stream.read(b, got, n - got);
            // A read of 0 or -1 ends with an error; short positive reads just loop for the rest.
            if (r <= 0) {
                throw new ConnectionException("Cannot read " + n + " bytes: the stream ended after " + got);
            }
            got += r;
        }
        return b;
    }
}
