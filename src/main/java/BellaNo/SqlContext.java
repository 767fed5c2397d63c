package BellaNo;

/**
 * Quoting rules used when tokens and names are written back as SQL.
 */
public class SqlContext {
    public String openQuote = "\"";
    public String closeQuote = "\"";

    public String quoteName(String name) {
        return openQuote + name.replace(closeQuote, closeQuote + closeQuote) + closeQuote;
    }
}
