package BellaNo;

public class DelimitedSegmentReader extends SegmentReader {

    public DelimitedSegmentReader() {
        super("Delimited");
    }
}
