package BellaNo;

import java.util.Collection;
import java.util.Vector;

/**
 * Splits a MIME message into its headers and parts. A multipart message gives one part per body
 * part; any other message is a single part holding the whole message.
 */
public class MimeParser extends ComponentBase {
    private String headerText = "";
    private byte[] body = new byte[0];
    private final Vector headers = new Vector();
    private final Vector parts = new Vector();

    public MimeParser(Object parent, Object listener) {
        super(parent, listener);
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText == null ? "" : headerText;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setBody(byte[] body) {
        this.body = body == null ? new byte[0] : body;
    }

    /**
     * Reads the headers and the parts. Without header text, the headers are taken from the start of
     * the body, up to the first empty line.
     */
    public void parse() {
        if (Codec.isEmpty(headerText.trim())) {
            String all = Codec.bytesToString(body);
            int end = headerEnd(all);
            if (end > 0) {
                headerText = all.substring(0, end);
                body = Codec.toBytes(all.substring(end).replaceFirst("^\r?\n", ""));
            }
        }
        headers.clear();
        parts.clear();
        HeaderUtil.parse(headers, headerText);
        String ct = HeaderParser.getValue(headers, "Content-Type");
        String boundary = ct.trim().toLowerCase().startsWith("multipart/")
                ? Param.getValue(Param.parse(ct), "boundary") : "";
        if (boundary.length() == 0) {
            parts.addElement(new MimePart(headerText, body));
            return;
        }
        String text = Codec.bytesToString(body);
        String delimiter = "--" + boundary;
        int start = text.startsWith(delimiter) ? 0 : text.indexOf("\n" + delimiter) + 1;
        while (start > 0 || text.startsWith(delimiter)) {
            if (text.startsWith(delimiter + "--", start)) break;
            int lineEnd = text.indexOf('\n', start);
            if (lineEnd < 0) break;
            int next = text.indexOf("\n" + delimiter, lineEnd);
            if (next < 0) break;
            int partEnd = text.charAt(next - 1) == '\r' ? next - 1 : next;
            String part = partEnd > lineEnd ? text.substring(lineEnd + 1, partEnd) : "";
            int hEnd = headerEnd(part);
            String partHeaders = part.substring(0, hEnd);
            String partBody = part.substring(hEnd).replaceFirst("^\r?\n", "");
            parts.addElement(new MimePart(partHeaders, Codec.toBytes(partBody)));
            start = next + 1;
        }
    }

    /** Index just after the header lines, before the empty line that ends them. */
    private static int headerEnd(String text) {
        if (text.startsWith("\r\n") || text.startsWith("\n")) return 0;
        int crlf = text.indexOf("\r\n\r\n");
        int lf = text.indexOf("\n\n");
        if (crlf >= 0 && (lf < 0 || crlf < lf)) return crlf + 2;
        if (lf >= 0) return lf + 1;
        return text.length();
    }

    public Collection getHeaders() {
        return headers;
    }

    public Vector getParts() {
        return parts;
    }

    public MimePart getPart(int i) {
        return (MimePart) parts.elementAt(i);
    }

    public void decodePart(int i) {
        getPart(i).decode();
    }
}
