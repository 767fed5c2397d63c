/*
 * A SegmentReader that passes the name "Text" to its superclass.
 */
package BellaNo;

public class TextSegmentReader extends SegmentReader {

    public TextSegmentReader() {
        super("Text");
    }
}
