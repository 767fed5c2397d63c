/*
 * Segment reader set up for X12 input: it passes the format name to the base reader and exposes
 * setters for the inherited repetition-separator and space-delimiter flags, plus its own six-digit
 * GS date flag.
 */
package BellaNo;

public class X12SegmentReader extends SegmentReader {
    /** A GS date of 6 digits (yyMMdd) is accepted. */
    boolean allowGs6DigitsDate = false;

    public X12SegmentReader() {
        super("X12");
    }

    public X12SegmentReader(boolean isa11RepetitionSeparator) {
        this();
        setIsa11RepetitionSeparator(isa11RepetitionSeparator);
    }

    public void setIsa11RepetitionSeparator(boolean value) {
        isa11RepetitionSeparator = value;
    }

    public void setAllowSpaceAsComponentDelimiter(boolean value) {
        allowSpaceAsComponentDelimiter = value;
    }

    public void setAllowGs6DigitsDate(boolean value) {
        allowGs6DigitsDate = value;
    }
}
