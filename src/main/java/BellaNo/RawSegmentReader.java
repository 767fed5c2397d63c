/*
 * A SegmentReader that is registered under the name "Raw".
 */
package BellaNo;

public class RawSegmentReader extends SegmentReader {

    public RawSegmentReader() {
        super("Raw");
    }
}
