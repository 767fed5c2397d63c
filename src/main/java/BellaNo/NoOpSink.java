package BellaNo;

/**
 * A ValueCodec that discards all input and produces no output.
 */
public class NoOpSink implements ValueCodec {

    /** Singleton instance. */
    public static final NoOpSink INSTANCE = new NoOpSink();

    private NoOpSink() {
        // Singleton
    }

    /**
     * Leaves every argument untouched, including bufferReusedFlag, so callers get no output and no
     * error.
     */
    @Override
    public void writeValue(ConnectionHolder inputStream, byte[] source, Object outputStream, boolean[] bufferReusedFlag) {
        // Discard all data
    }

    @Override
    public boolean isNullable() {
        return false;
    }
}
