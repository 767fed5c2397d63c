package BellaNo;

/**
 * Lexer settings a session can give: whether double quotes enclose names (the default) or
 * string literals.
 */
public class LexerOptions {
    public boolean doubleQuotedStrings;
}
