package BellaNo;

/**
 * Token as the lexer hands it out. The constants stand for token kinds: equals compares kinds
 * only, so token.equals(TokenCursor.QUOTED) asks whether a token is a quoted name.
 */
public class TokenCursor extends Token {
    public static final TokenCursor END = new TokenCursor(Kind.END, "", 0, 0, 1);
    public static final TokenCursor LEFT_PAREN = new TokenCursor(Kind.SYMBOL, "(", 0, 0, 1);
    public static final TokenCursor RIGHT_PAREN = new TokenCursor(Kind.SYMBOL, ")", 0, 0, 1);
    public static final TokenCursor QUOTED = new TokenCursor(Kind.QUOTED, "", 0, 0, 1);
    public static final TokenCursor TERMINATOR = new TokenCursor(Kind.TERMINATOR, ";", 0, 0, 1);

    public TokenCursor(Kind kind, String text, int position, int endPosition, int line) {
        super(kind, text, position, endPosition, line);
    }

    public boolean is(String s) {
        return matches(s);
    }

    public boolean isEnd() {
        return kind == Kind.END;
    }

    public boolean isSymbol() {
        return kind == Kind.SYMBOL || kind == Kind.TERMINATOR;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Token && ((Token) o).kind == kind;
    }

    @Override
    public int hashCode() {
        return kind.hashCode();
    }
}
