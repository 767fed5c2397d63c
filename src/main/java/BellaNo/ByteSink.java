package BellaNo;

/**
 * Target that takes bytes.
 */
public interface ByteSink {
    void write(byte[] b, int off, int len);
}
