package BellaNo;

/**
 * The source of segments a SegmentReader reads from.
 */
public interface SegmentStream {
}
