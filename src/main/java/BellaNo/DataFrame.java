/*
 * Holds the bytes of a data frame and adds or strips optional padding when converting to and from
 * the parent frame's payload. Flag bit 1 marks the end of a stream; flag bit 8 marks a padded
 * payload whose first byte gives the pad length, followed by the data and then that many zero
 * bytes.
 */
package BellaNo;

class DataFrame extends MessageFrame {
    private int padLength;
    private byte[] data;

    DataFrame() {
        padLength = 0;
        data = null;
    }

    public void setData(byte data[], int offset, int length) {
        // The range is copied into a fresh array, so later changes to the caller's array do not
        // reach the frame.
        this.data = new byte[length];
        if (length > 0)
            System.arraycopy(data, offset, this.data, 0, length);
    }

    public int getPadLength() {
        return padLength;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isEndStream() {
        return (getFlags() & 1) == 1;
    }

    public void setEndStream() {
        setFlags(getFlags() | 1);
    }

    @Override
    public byte[] toBytes() {
        FrameBuffer buffer = new FrameBuffer();
        if (padLength > 0) {
            buffer.writeByte((byte) padLength);
            setFlags(getFlags() | 8);
        }
        buffer.writeBytes(data);
        if (padLength > 0)
            buffer.writeBytes(new byte[padLength]);
        setVersion(0);
        setPayload(buffer.toByteArray());
        return super.toBytes();
    }

    @Override
    public void fromBytes(byte data[]) {
        super.fromBytes(data);
        FrameBuffer buffer = new FrameBuffer(getPayload());
        int dataLen = getPayloadLength();
        if ((getFlags() & 8) == 8) {
            padLength = buffer.readByte() & 0xff;
            // Neither the pad-length byte nor the padding is data: a 10-byte payload with pad
            // length 3 leaves 6 data bytes.
            dataLen = dataLen - 1 - padLength;
            if (getPadLength() >= getPayloadLength())
                throw new CipherException(1, "PROTOCOL_ERROR: Receive Data Frame with PadLength " + getPadLength() + " more than dataLen " + dataLen + ".");
        }
        this.data = buffer.readBytes(dataLen);
    }
}
