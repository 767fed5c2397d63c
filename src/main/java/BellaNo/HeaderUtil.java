package BellaNo;

import java.util.Vector;

/**
 * Header text to a list of Header and back.
 */
public class HeaderUtil {

    /**
     * Adds the headers of the text to the list. Continued lines (starting with a space or tab) are
     * joined to the header before them; the first empty line ends the headers.
     */
    public static void parse(Vector headers, String text) {
        if (Codec.isEmpty(text)) return;
        Header last = null;
        for (String line : text.split("\r?\n", -1)) {
            if (line.length() == 0) break;
            char c = line.charAt(0);
            if ((c == ' ' || c == '\t') && last != null) {
                last.setValue(last.getValue() + " " + line.trim());
                continue;
            }
            int colon = line.indexOf(':');
            if (colon <= 0) continue;
            last = new Header(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            headers.addElement(last);
        }
    }

    public static void addHeaderLines(Vector headers, String text) {
        parse(headers, text);
    }

    /** The first header of that name (ignoring case), or null. */
    public static Header find(Vector headers, String name) {
        for (Object o : headers) {
            Header h = (Header) o;
            if (h.getName().equalsIgnoreCase(name)) return h;
        }
        return null;
    }

    /** The headers as CRLF-ended lines. */
    public static String format(Vector headers) {
        StringBuilder sb = new StringBuilder();
        for (Object o : headers) {
            Header h = (Header) o;
            sb.append(h.getName()).append(": ").append(h.getValue()).append("\r\n");
        }
        return sb.toString();
    }
}
