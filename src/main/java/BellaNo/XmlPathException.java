package BellaNo;

/**
 * An XPath could not be added to an XmlPathWriter.
 */
public class XmlPathException extends ColumnException {
    public XmlPathException(String description) {
        super("XmlPathWriter", description);
    }
}
