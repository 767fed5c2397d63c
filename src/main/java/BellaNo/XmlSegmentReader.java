package BellaNo;

public class XmlSegmentReader extends SegmentReader {

    public XmlSegmentReader(boolean isa11RepetitionSeparator) {
        super("XML");
        b(isa11RepetitionSeparator);
    }

    public void b(boolean value) {
        isa11RepetitionSeparator = value;
    }

    public void c(boolean value) {
        allowSpaceAsComponentDelimiter = value;
    }
}
