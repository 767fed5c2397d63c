package BellaNo;

/**
 * Receives the progress of a hash computation: bytes processed and percent done (-1 when the
 * total is unknown).
 */
public interface HashListener extends ErrorListener {
    void notifyProgress(long processed, int percentage);
}
