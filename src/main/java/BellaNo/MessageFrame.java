/*
 * Encodes and decodes a frame made of a length prefix, one version byte, one flags byte, a message
 * id and the payload bytes, with FrameBuffer doing the encoding.
 */
package BellaNo;

class MessageFrame {
    /**
     * Set only by fromBytes; toBytes takes the length from payload instead.
     */
    private int payloadLength = 0;
    private int version = 0;
    private int flags = 0;
    private int messageId = 0;
    private byte[] payload = null;

    public int getPayloadLength() {
        return this.payloadLength;
    }

    public int getVersion() {
        return this.version;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getMessageId() {
        return this.messageId;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public void setVersion(int ver) {
        this.version = ver;
    }

    public void setFlags(int mask) {
        this.flags = mask;
    }

    public void setMessageId(int id) {
        this.messageId = id;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * A null payload gives a length of 0 and no payload bytes. Version and flags are each cast to
     * one byte, so a version of 300 is stored as 44.
     */
    public byte[] toBytes() {
        FrameBuffer buf = new FrameBuffer();
        // placeholder for the payload length, patched below
        buf.writeInt(0);
        buf.writeByte((byte) this.version);
        buf.writeByte((byte) this.flags);
        buf.writeMessageId(this.messageId);
        if (this.payload != null) {
            buf.writeBytes(this.payload);
        }

        buf.setIntAt(0, this.payload == null ? 0 : this.payload.length);
        return buf.toByteArray();
    }

    public void fromBytes(byte[] msgFrame) {
        FrameBuffer buf = new FrameBuffer(msgFrame);
        this.payloadLength = buf.readInt();
        // Masking with 0xff makes bytes read back as 0 to 255 rather than negative values.
        this.version = buf.readByte() & 0xff;
        this.flags = buf.readByte() & 0xff;
        this.messageId = buf.readMessageId();
        // Reads exactly the declared length, so the prefix must match the bytes that follow it.
        this.payload = buf.readBytes(this.payloadLength);
    }
}
