/*
 * A SegmentReader that passes the name "Simple" to its base.
 */
package BellaNo;

public class SimpleSegmentReader extends SegmentReader {

    public SimpleSegmentReader() {
        super("Simple");
    }
}
