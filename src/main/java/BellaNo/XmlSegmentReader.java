/*
 * Segment reader for XML input whose constructor sets the format name and then the inherited
 * repetition-separator flag; a second setter toggles the space component delimiter.
 */
package BellaNo;

public class XmlSegmentReader extends SegmentReader {

    public XmlSegmentReader(boolean isa11RepetitionSeparator) {
        super("XML");
        setIsa11RepetitionSeparator(isa11RepetitionSeparator);
    }

    public void setIsa11RepetitionSeparator(boolean value) {
        isa11RepetitionSeparator = value;
    }

    public void setAllowSpaceAsComponentDelimiter(boolean value) {
        allowSpaceAsComponentDelimiter = value;
    }
}
