package BellaNo;

public class X12SegmentReader extends SegmentReader {
    /** A GS date of 6 digits (yyMMdd) is accepted. */
    boolean allowGs6DigitsDate = false;

    public X12SegmentReader() {
        super("X12");
    }

    public X12SegmentReader(boolean isa11RepetitionSeparator) {
        this();
        a(isa11RepetitionSeparator);
    }

    public void a(boolean value) {
        isa11RepetitionSeparator = value;
    }

    public void d(boolean value) {
        allowSpaceAsComponentDelimiter = value;
    }

    public void f(boolean value) {
        allowGs6DigitsDate = value;
    }
}
