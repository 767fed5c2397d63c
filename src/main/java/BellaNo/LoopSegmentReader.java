/*
 * A SegmentReader registered under the name "Loop"; its setters store delimiter and JSON output
 * options, two of them in fields inherited from SegmentReader and two in fields of its own.
 */
package BellaNo;

public class LoopSegmentReader extends SegmentReader {
    String jsonElementPrefix = "";
    boolean outputCommentsToJson = true;

    public LoopSegmentReader() {
        super("Loop");
    }

    public void setIsa11RepetitionSeparator(boolean value) {
        isa11RepetitionSeparator = value;
    }

    public void setAllowSpaceAsComponentDelimiter(boolean value) {
        allowSpaceAsComponentDelimiter = value;
    }

    public void setJsonElementPrefix(String prefix) {
        jsonElementPrefix = prefix;
    }

    public void setOutputCommentsToJson(boolean value) {
        outputCommentsToJson = value;
    }
}
