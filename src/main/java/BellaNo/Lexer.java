/*
 * The constructor turns the whole SQL text into a list of TokenCursor entries, each with its kind,
 * text, start and end offsets and line, always ending with exactly one END token. The parser then
 * moves an index over that list. peek, peekN and peekAhead look without moving; next and
 * expectKeyword advance; seek jumps by source offset; current and rawText look back at the token
 * just taken. Comments and whitespace are dropped, but their newlines still count toward line
 * numbers.
 */
package BellaNo;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL tokenizer behind StatementParser. The text is split once into words, quoted names
 * ("x", `x`, [x]), string literals ('x'), numbers, parameters (?), symbols, terminators (;) and a
 * final END token.
 */
public final class Lexer {
    /**
     * Two-character operators, checked before falling back to a one-character symbol; "<=" is one
     * token, but "< =" gives two.
     */
    private static final String[] SYMBOLS2 = {"<=", ">=", "<>", "!=", "||", "==", "::"};

    private final String sql;
    private final List<TokenCursor> tokens = new ArrayList<>();
    /**
     * Index of the coming token; it never passes the END entry, since next stops there.
     */
    private int index;

    public Lexer(String sql) {
        this(sql, null);
    }

    public Lexer(String sql, LexerOptions options) {
        // A null text is read as empty, giving a list that holds only END.
        this.sql = sql == null ? "" : sql;
        tokenize(options != null && options.doubleQuotedStrings);
    }

    private void tokenize(boolean doubleQuotedStrings) {
        final String s = sql;
        int i = 0;
        int line = 1;
        final int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            // Newlines are handled before other whitespace so that each one raises the line count.
            if (c == '\n') {
                line++;
                i++;
                continue;
            }
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            // A "--" comment runs up to the newline, which is left for the next pass to count.
            if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
                while (i < n && s.charAt(i) != '\n') i++;
                continue;
            }
            if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
                int e = s.indexOf("*/", i + 2);
                // An unclosed block comment swallows the rest of the text, and the newlines inside
                // it are still counted.
                e = e < 0 ? n : e + 2;
                for (int k = i; k < e; k++) if (s.charAt(k) == '\n') line++;
                i = e;
                continue;
            }
            final int start = i;
            // Words start with a letter, _, # or $ and may go on with digits, so "a1$b" is one
            // word, while "1a" splits into the number 1 and the word a.
            if (Character.isLetter(c) || c == '_' || c == '#' || c == '$') {
                while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '$' || s.charAt(i) == '#')) i++;
                add(Token.Kind.WORD, s.substring(start, i), start, i, line);
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
                while (i < n && Character.isDigit(s.charAt(i))) i++;
                if (i < n && s.charAt(i) == '.') {
                    i++;
                    while (i < n && Character.isDigit(s.charAt(i))) i++;
                }
                // The exponent is taken only if a digit follows the e and its optional sign; in
                // "2e" or "2e+" the number ends before the e, which then starts a word.
                if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
                    int k = i + 1;
                    if (k < n && (s.charAt(k) == '+' || s.charAt(k) == '-')) k++;
                    if (k < n && Character.isDigit(s.charAt(k))) {
                        i = k;
                        while (i < n && Character.isDigit(s.charAt(i))) i++;
                    }
                }
                add(Token.Kind.NUMBER, s.substring(start, i), start, i, line);
            } else if (c == '\'' || c == '"' || c == '`' || c == '[') {
                // Brackets close with ], the other quotes with themselves; sb collects the content
                // without the enclosing quotes.
                final char close = c == '[' ? ']' : c;
                final StringBuilder sb = new StringBuilder();
                i++;
                boolean closed = false;
                while (i < n) {
                    char d = s.charAt(i);
                    if (d == '\n') line++;
                    if (d == close) {
                        // A doubled closing quote inside stands for one quote character, so
                        // 'it''s' gives it's. Brackets have no such escape, so in [a]]b] the first
                        // ] closes the name "a".
                        if (close != ']' && i + 1 < n && s.charAt(i + 1) == close) {
                            sb.append(close);
                            i += 2;
                            continue;
                        }
                        i++;
                        closed = true;
                        break;
                    }
                    // Backslash escapes apply only inside single quotes. The letters 0, b, n, r, t
                    // and Z map to control characters, and any other escaped character stands for
                    // itself. \% and \_ keep their backslash, so \% gives the two characters \%.
                    if (d == '\\' && c == '\'' && i + 1 < n) {
                        char e = s.charAt(i + 1);
                        int k = "0bnrtZ".indexOf(e);
                        if (e == '%' || e == '_') sb.append(d);
                        sb.append(k < 0 ? e : "\0\b\n\r\t\u001A".charAt(k));
                        i += 2;
                        continue;
                    }
                    sb.append(d);
                    i++;
                }
                // An unclosed quote yields only its opening character as a symbol, and scanning
                // resumes right after it, so the rest is tokenized as ordinary text.
                if (!closed) {
                    tokens.add(new TokenCursor(Token.Kind.SYMBOL, String.valueOf(c), start, start + 1, line));
                    i = start + 1;
                    continue;
                }
                // Single quotes always make a STRING, and double quotes do so only with
                // doubleQuotedStrings; otherwise double quotes, backquotes and brackets make a
                // QUOTED name.
                boolean string = c == '\'' || (c == '"' && doubleQuotedStrings);
                add(string ? Token.Kind.STRING : Token.Kind.QUOTED, sb.toString(), start, i, line);
            } else if (c == '?') {
                i++;
                add(Token.Kind.PARAM, "?", start, i, line);
            } else if (c == ';') {
                i++;
                add(Token.Kind.TERMINATOR, ";", start, i, line);
            } else {
                // Anything else becomes a one-character symbol, or a two-character one when the
                // pair is in SYMBOLS2.
                String sym = String.valueOf(c);
                if (i + 1 < n) {
                    String two = s.substring(i, i + 2);
                    for (String s2 : SYMBOLS2) {
                        if (s2.equals(two)) {
                            sym = two;
                            break;
                        }
                    }
                }
                i += sym.length();
                add(Token.Kind.SYMBOL, sym, start, i, line);
            }
        }
        // END sits at the text length, so seek and position treat it as lying past every real
        // token.
        add(Token.Kind.END, "", n, n, line);
    }

    private void add(Token.Kind kind, String text, int start, int end, int line) {
        tokens.add(new TokenCursor(kind, text, start, end, line));
    }

    public boolean isEnd() {
        return tokens.get(index).isEnd();
    }

    /** The coming token, not taken. */
    public TokenCursor peek() {
        return tokens.get(index);
    }

    /** The coming count tokens, not taken; END fills the array past the end. */
    public TokenCursor[] peekN(int count) {
        TokenCursor[] out = new TokenCursor[count];
        // Positions past the list are clamped to the last entry, which is END.
        for (int k = 0; k < count; k++) out[k] = tokens.get(Math.min(index + k, tokens.size() - 1));
        return out;
    }

    /** Takes the coming token; at the end it stays on END. */
    public TokenCursor next() {
        TokenCursor t = tokens.get(index);
        // Not advancing past END keeps the index valid, so repeated next calls at the end all
        // return END.
        if (!t.isEnd()) index++;
        return t;
    }

    /** The token after the coming one, not taken. */
    public TokenCursor peekAhead() {
        return tokens.get(Math.min(index + 1, tokens.size() - 1));
    }

    /** Takes the coming token, which must be the expected one; else the error names it. */
    public void expectKeyword(String expected) throws Exception {
        TokenCursor t = peek();
        // Matching is left to TokenCursor.matches; the message differs when the statement has
        // already run out.
        if (!t.matches(expected)) {
            if (t.isEnd()) throw makeError("Expected '" + expected + "' but statement ended prematurely.");
            throw makeError("Expected '" + expected + "' but found '" + t.text + "'.");
        }
        next();
    }

    public void expectSymbol(String expected) throws Exception {
        // Symbols are checked the same way as keywords.
        expectKeyword(expected);
    }

    /** Moves to the first token that starts at or after the given source offset. */
    public void seek(int position) {
        int k = 0;
        while (k < tokens.size() - 1 && tokens.get(k).position < position) k++;
        index = k;
    }

    /** The token taken last, or END before the first one. */
    public TokenCursor current() {
        // After a seek, this is simply the entry before the new index.
        return index == 0 ? TokenCursor.END : tokens.get(index - 1);
    }

    /** Source text of the token taken last, quotes included. */
    public String rawText() {
        TokenCursor t = current();
        // Cuts the source by the recorded offsets, so quoted tokens come back with their quotes
        // and doubled quotes as written.
        return sql.substring(t.position, t.endPosition);
    }

    public String source() {
        return sql;
    }

    public void close() {
    }

    /** A syntax error naming the line and offset of the coming token. */
    public Exception makeError(String message) {
        // Reports the coming token rather than the one taken last, so an error raised after peek
        // points at the unexpected token.
        TokenCursor t = tokens.get(index);
        return new ColumnException("QueryException", message + " [line " + t.line + ", position " + t.position + "]");
    }

    /** Source offset of the coming token. */
    public int position() {
        return tokens.get(index).position;
    }

    public int line() {
        return tokens.get(index).line;
    }

    public static String formatToken(Token token, SqlContext context) {
        // Strings are requoted with single quotes and inner quotes doubled, so it's becomes
        // 'it''s'. Quoted names go to quoteName, using a default SqlContext when none is given.
        if (token.kind == Token.Kind.STRING) return "'" + token.text.replace("'", "''") + "'";
        if (token.kind == Token.Kind.QUOTED) return (context != null ? context : new SqlContext()).quoteName(token.text);
        return token.text;
    }
}
