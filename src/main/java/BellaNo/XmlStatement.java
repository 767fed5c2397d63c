package BellaNo;

/** XML 'document': a statement given as an XML document. */
public class XmlStatement extends BaseStatement {
    private String document;

    public XmlStatement(ParseContext context) {
        super(context);
    }

    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }
}
