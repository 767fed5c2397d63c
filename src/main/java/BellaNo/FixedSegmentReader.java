/*
 * A SegmentReader that differs only by passing "Fixed" to its superclass.
 */
package BellaNo;

public class FixedSegmentReader extends SegmentReader {

    public FixedSegmentReader() {
        super("Fixed");
    }
}
