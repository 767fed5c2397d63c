/*
 * Message frame whose payload is one int, version2, written in toBytes under frame version 0x03
 * and read back from the payload in fromBytes.
 */
package BellaNo;

class VersionedBytesMessage extends MessageFrame {
    private int version2 = 0;

    public void setVersion2(int version2) {
        this.version2 = version2;
    }

    public int getVersion2() {
        return version2;
    }

    @Override
    public byte[] toBytes() {
        FrameBuffer buffer = new FrameBuffer();
        buffer.writeInt(version2);

        // Each call overwrites the frame version and payload.
        setVersion(0x03);
        setPayload(buffer.toByteArray());
        return super.toBytes();
    }

    @Override
    public void fromBytes(byte[] bytes) {
        super.fromBytes(bytes);

        FrameBuffer buffer = new FrameBuffer(getPayload());
        version2 = buffer.readInt();
    }
}
