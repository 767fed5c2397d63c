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

    public String getName() {
        return name;
    }

    public void setCheckIsaQualifiers(boolean value) {
        checkIsaQualifiers = value;
    }

    public boolean isCheckIsaQualifiers() {
        return checkIsaQualifiers;
    }

    public SegmentStream getSegmentStream() {
        return stream;
    }

    public void setSegmentStream(SegmentStream value) {
        stream = value;
    }
}
