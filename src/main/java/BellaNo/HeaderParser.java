package BellaNo;

import java.util.Vector;

public class HeaderParser {

    /** The value of the named header, or "" when there is none. */
    public static String getValue(Vector headers, String name) {
        Header h = HeaderUtil.find(headers, name);
        return h == null ? "" : h.getValue();
    }

    public static String getHeader(Vector headers, String name) {
        return getValue(headers, name);
    }
}
