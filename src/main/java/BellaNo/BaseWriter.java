package BellaNo;

/** The parse context of statements that write (INSERT-like statements, DROP). */
public class BaseWriter extends ParseContext {
    public BaseWriter(LexerOptions parseSettings) {
        super(parseSettings);
    }
}
