/*
 * Command that writes a fixed byte array to a sink in one call and passes no session to its base.
 */
package BellaNo;

final class ByteArrayWriteCommand extends BaseCommand {
    private byte[] bytes;
    private ByteSink writer;
    public ByteArrayWriteCommand(byte[] bytes, ByteSink writer) {
        super(null);

        this.bytes = bytes;
        this.writer = writer;
    }


    @Override
    public void execute() throws RuntimeException {
        // A null or empty array writes nothing, so the sink is never called with a zero-length
        // range.
        if (bytes == null || bytes.length == 0)
            return;

        writer.write(bytes, 0, bytes.length);
    }


    @Override
    public long getLength() {
        return -1;
    }
}
