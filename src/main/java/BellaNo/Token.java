package BellaNo;

/**
 * One token of SQL text: its kind, its text (quotes removed from strings and quoted names) and
 * where it starts in the source.
 */
public class Token {
    public enum Kind { WORD, QUOTED, STRING, NUMBER, PARAM, SYMBOL, TERMINATOR, END }

    public final Kind kind;
    public final String text;
    public final String value;
    public final int position;
    public final int line;
    /** Offset just past the token in the source. */
    public final int endPosition;

    public Token(Kind kind, String text, int position, int endPosition, int line) {
        this.kind = kind;
        this.text = text;
        this.value = text;
        this.position = position;
        this.endPosition = endPosition;
        this.line = line;
    }

    /** Case-insensitive match of a keyword or symbol; strings and quoted names never match. */
    public boolean matches(String s) {
        return (kind == Kind.WORD || kind == Kind.SYMBOL || kind == Kind.TERMINATOR || kind == Kind.PARAM)
                && text.equalsIgnoreCase(s);
    }

    public boolean isDelimiter() {
        return kind == Kind.TERMINATOR;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
