package BellaNo;

import java.util.Vector;

/**
 * One parameter of a header value ("name=value" between ';'). A part without '=' (such as the media
 * type in front) has that text as its name and an empty value.
 */
public class Param {
    private final String name;
    private final String value;

    Param(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Splits at ';' outside quotes; quoted values lose their quotes and backslash escapes.
     */
    public static Vector parse(String text) {
        Vector params = new Vector();
        if (text == null) return params;
        StringBuilder cur = new StringBuilder();
        String name = null;
        boolean quoted = false;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ';';
            if (quoted) {
                if (c == '\\' && i + 1 < text.length()) cur.append(text.charAt(++i));
                else if (c == '"') quoted = false;
                else cur.append(c);
            } else if (c == '"') {
                quoted = true;
            } else if (c == '=' && name == null) {
                name = cur.toString().trim();
                cur.setLength(0);
            } else if (c == ';') {
                String v = cur.toString().trim();
                if (name != null) params.addElement(new Param(name, v));
                else if (v.length() > 0) params.addElement(new Param(v, ""));
                name = null;
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        return params;
    }

    /** The value of the named parameter, or "" when there is none. */
    public static String getValue(Vector params, String name) {
        for (Object o : params) {
            Param p = (Param) o;
            if (p.isNamed(name)) return p.getValue();
        }
        return "";
    }

    public boolean isNamed(String n) {
        return name.equalsIgnoreCase(n);
    }

    public String getValue() {
        return value;
    }
}
