package BellaNo;

/**
 * Reader of one EDI syntax. Holds the options the settings push into it; the reading itself is
 * done by the parser.
 */
public abstract class SegmentReader {
    private final String name;
    private SegmentStream stream;
    boolean checkIsaQualifiers = true;
    /** ISA11 is the repetition separator. */
    boolean isa11RepetitionSeparator = true;
    /** A space may be the component delimiter. */
    boolean allowSpaceAsComponentDelimiter = true;

    protected SegmentReader(String name) {
        this.name = name;
    }

    public String n() {
        return name;
    }

    public void e(boolean value) {
        checkIsaQualifiers = value;
    }

    public boolean t() {
        return checkIsaQualifiers;
    }

    public SegmentStream r() {
        return stream;
    }

    public void b(SegmentStream value) {
        stream = value;
    }
}
