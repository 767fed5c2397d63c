package BellaNo;

/**
 * A metadata name filter parsed from a LIKE-style value. '%' is the wildcard and '\' escapes the
 * next character; '_' is kept as a plain character. A leading "<>" asks for every name but the
 * one given.
 */
public class PatternFilter {
    /** Match everything. */
    public static final int ALL = 0;
    /** The value is a plain name. */
    public static final int EXACT = 1;
    public static final int PREFIX = 2;
    public static final int SUFFIX = 3;
    public static final int CONTAINS = 4;
    /** A '%' inside the value: a full LIKE match is needed. */
    public static final int LIKE = 5;
    public static final int NOT_EQUAL = 6;

    /** One of the constants above. */
    public int type;
    /** The name without wildcards and escapes (for LIKE, the value as given). */
    public String value;

    private PatternFilter(int type, String value) {
        this.type = type;
        this.value = value;
    }

    /**
     * With wildcards false the value is always a plain name. label names the filtered column in
     * the error for a value that ends with a lone escape character.
     */
    public static PatternFilter parse(String value, String label, boolean wildcards) throws ColumnException {
        if (value == null || value.isEmpty()) {
            return new PatternFilter(ALL, "");
        }
        if (!wildcards) {
            return new PatternFilter(EXACT, value);
        }
        if (value.startsWith("<>")) {
            return new PatternFilter(NOT_EQUAL, value.substring(2).trim());
        }
        StringBuilder text = new StringBuilder();
        boolean leading = false;
        boolean trailing = false;
        boolean inner = false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                if (++i == value.length()) {
                    throw new ColumnException("[PatternFilter]", "The " + label + " filter [" + value + "] ends with an escape character.");
                }
                if (trailing) {
                    inner = true;
                    trailing = false;
                }
                text.append(value.charAt(i));
            } else if (c == '%') {
                if (text.length() == 0) {
                    leading = true;
                } else {
                    trailing = true;
                }
            } else {
                if (trailing) {
                    inner = true;
                    trailing = false;
                }
                text.append(c);
            }
        }
        if (text.length() == 0) {
            return new PatternFilter(ALL, "");
        }
        if (inner) {
            return new PatternFilter(LIKE, value);
        }
        if (leading && trailing) {
            return new PatternFilter(CONTAINS, text.toString());
        }
        if (leading) {
            return new PatternFilter(SUFFIX, text.toString());
        }
        if (trailing) {
            return new PatternFilter(PREFIX, text.toString());
        }
        return new PatternFilter(EXACT, text.toString());
    }
}
