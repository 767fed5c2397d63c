/*
 * Thin facade over a Lexer built from the SQL text, optionally with lexer options, and every
 * method delegates to that lexer. Callers look ahead with the peek methods without consuming, take
 * tokens with nextToken, and check expected keywords and symbols with the expect methods.
 * setPosition moves the lexer through seek, and getPosition and getLine report where it is.
 */
package BellaNo;

public final class StatementParser {

    private final Lexer lexer;

    public StatementParser(String sql) {
        lexer = new Lexer(sql);
    }

    public StatementParser(String sql, LexerOptions options) {
        lexer = new Lexer(sql, options);
    }

    public boolean isAtEnd() {
        return lexer.isEnd();
    }

    public TokenCursor peekToken() throws Exception {
        return lexer.peek();
    }

    public TokenCursor[] peekTokens(int count) throws Exception {
        return lexer.peekN(count);
    }

    public TokenCursor nextToken() throws Exception {
        return lexer.next();
    }

    public TokenCursor peekTokenAhead() throws Exception {
        return lexer.peekAhead();
    }

    public void expectKeyword(String expectedText) throws Exception {
        lexer.expectKeyword(expectedText);
    }

    public void expectSymbol(String expectedText) throws Exception {
        lexer.expectSymbol(expectedText);
    }

    public void setPosition(int position) {
        lexer.seek(position);
    }

    public TokenCursor currentToken() {
        return lexer.current();
    }

    public String getRawText() {
        return lexer.rawText();
    }

    public String getSource() {
        return lexer.source();
    }

    public void close() throws Exception {
        lexer.close();
    }

    /**
     * The error is returned rather than thrown, so callers write throw parser.makeError(...).
     */
    public Exception makeError(String message) throws Exception {
        return lexer.makeError(message);
    }

    public int getPosition() throws Exception {
        return lexer.position();
    }

    public int getLine() throws Exception {
        return lexer.line();
    }

    /**
     * Static, so formatting a token needs no parser instance.
     */
    public static String formatToken(Token token, SqlContext context) {
        return Lexer.formatToken(token, context);
    }
}
