/*
 * Receives a text value by index, or a count with a width.
 */
package BellaNo;

public interface ValueSink {
    void putText(int index, String text);
    void putCount(long count, int width);
}
