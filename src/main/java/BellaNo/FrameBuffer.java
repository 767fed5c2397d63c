package BellaNo;

/**
 * Big-endian frame writer and reader: writes append, reads move a cursor from the start.
 */
class FrameBuffer extends ResultBuffer {
    private int readPos;

    FrameBuffer() {
    }

    /** Reads the given bytes. */
    FrameBuffer(byte[] bytes) {
        write(bytes);
    }

    public void writeInt(int v) {
        write(v >>> 24);
        write(v >>> 16);
        write(v >>> 8);
        write(v);
    }

    public void writeByte(byte b) {
        write(b);
    }

    /** The message id is 31 bits; the top bit is reserved and sent as 0. */
    public void writeMessageId(int id) {
        writeInt(id & 0x7fffffff);
    }

    /** Overwrites the 4 bytes at pos with v. */
    public void setIntAt(int pos, int v) {
        buf[pos] = (byte) (v >>> 24);
        buf[pos + 1] = (byte) (v >>> 16);
        buf[pos + 2] = (byte) (v >>> 8);
        buf[pos + 3] = (byte) v;
    }

    public int readInt() {
        return ((readByte() & 0xff) << 24) | ((readByte() & 0xff) << 16) | ((readByte() & 0xff) << 8) | (readByte() & 0xff);
    }

    public byte readByte() {
        if (readPos >= count)
            throw new CipherException(1, "Frame too short");
        return buf[readPos++];
    }

    public int readMessageId() {
        return readInt() & 0x7fffffff;
    }

    public byte[] readBytes(int n) {
        if (n < 0 || n > count - readPos)
            throw new CipherException(1, "Frame too short");
        byte[] r = Codec.sliceBytes(buf, readPos, n);
        readPos += n;
        return r;
    }
}
