/*
 * Marker type for dialects; adds no members beyond TableSink.
 */
package BellaNo;

public interface DialectMarker extends TableSink {
}
