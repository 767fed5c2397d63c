package BellaNo;

public class LoopSegmentReader extends SegmentReader {
    String jsonElementPrefix = "";
    boolean outputCommentsToJson = true;

    public LoopSegmentReader() {
        super("Loop");
    }

    public void b(boolean value) {
        isa11RepetitionSeparator = value;
    }

    public void c(boolean value) {
        allowSpaceAsComponentDelimiter = value;
    }

    public void b(String prefix) {
        jsonElementPrefix = prefix;
    }

    public void f(boolean value) {
        outputCommentsToJson = value;
    }
}
