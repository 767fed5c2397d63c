package BellaNo;

/**
 * Base of the push-mode crypto filters: the algorithm name, the lock, leveled logging, and the
 * writeText/finish hooks through which data arrives.
 */
public abstract class StreamFilter extends Strings {
    protected final TextBuffer algorithm = new TextBuffer();
    protected final Object lock;
    private RowSink.Logger logger;

    public StreamFilter(Object owner, Object lock) {
        this.lock = lock;
    }

    public RowSink.Logger getLogger() {
        return logger;
    }

    public void setLogger(RowSink.Logger logger) {
        this.logger = logger;
    }

    protected void logInfo(String message) {
        log(1, message);
    }

    protected void logDetail(String message) {
        log(3, message);
    }

    private void log(int level, String message) {
        if (logger != null && logger.getLevel() >= level)
            logger.onMessage(level, message);
    }

    protected String formatMessage(String pattern, String arg) {
        return pattern.replace("{0}", String.valueOf(arg));
    }

    protected boolean isAesAlgorithm() {
        return textStartsWith(algorithm.getValue(), "AES");
    }

    protected boolean isGcmMode() {
        return algorithm.getValue().toUpperCase().contains("GCM");
    }

    protected static boolean textStartsWith(String s, String prefix) {
        return s != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** Drops the first n bytes of buffer. */
    protected static void removeBytes(ResultBuffer buffer, int n) {
        byte[] rest = buffer.toByteArray();
        buffer.reset();
        buffer.write(rest, n, rest.length - n);
    }

    /** Takes the next piece of input as text. */
    public abstract void writeText(String text);

    /** Ends the input. */
    public abstract void finish();
}
