package BellaNo;

/**
 * Session side of parsing: the lexer settings statements are read with.
 */
public class ParseContext {
    private final LexerOptions parseSettings;

    public ParseContext(LexerOptions parseSettings) {
        this.parseSettings = parseSettings;
    }

    public LexerOptions getParseSettings() {
        return parseSettings;
    }
}
