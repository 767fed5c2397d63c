package BellaNo;

/** The parse context of statements that write (INSERT-like statements, DROP). */
public class BaseWriter extends ParseContext {
    public BaseWriter(LexerOptions parseSettings) {
        super(parseSettings);
    }

    /** A writer of a statement clause, used outside parsing. */
    protected BaseWriter() {
        super(null);
    }

    /** The clause this writer makes for a column list, or null when it makes none. */
    public String buildClause(ColumnList<ColumnDefinition> columns) throws Exception {
        return null;
    }
}
