package BellaNo;

import java.util.Vector;

/**
 * One part of a MIME message: its header text and body.
 */
public class MimePart {
    private final String headerText;
    private byte[] body;
    private boolean decoded;

    MimePart(String headerText, byte[] body) {
        this.headerText = headerText;
        this.body = body;
    }

    public String getHeaderText() {
        return headerText;
    }

    public byte[] getBody() {
        return body;
    }

    /** The bare media type, lower case; text/plain when the part names none. */
    public String getContentType() {
        Vector headers = new Vector();
        HeaderUtil.parse(headers, headerText);
        String ct = HeaderParser.getValue(headers, "Content-Type");
        int semi = ct.indexOf(';');
        ct = (semi < 0 ? ct : ct.substring(0, semi)).trim().toLowerCase();
        return ct.length() == 0 ? "text/plain" : ct;
    }

    /** Undoes the part's base64 or quoted-printable transfer encoding, once. */
    void decode() {
        if (decoded) return;
        decoded = true;
        Vector headers = new Vector();
        HeaderUtil.parse(headers, headerText);
        String cte = HeaderParser.getValue(headers, "Content-Transfer-Encoding").trim().toLowerCase();
        if (cte.equals("base64")) {
            body = new Base64Decoder().decode(body, 0, body.length);
        } else if (cte.equals("quoted-printable")) {
            body = new QuotedPrintableDecoder().decode(body, 0, body.length);
        }
    }
}
