package BellaNo;

/** COPY table FROM 'source': loads a table from a file or location. */
public class CopyFromStatement extends BaseStatement {
    private String source;

    public CopyFromStatement(ParseContext context) {
        super(context);
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
