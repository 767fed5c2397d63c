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

    // Attributes of a column type, as ColumnDelegate reads them.
    public boolean signed;
    public boolean caseSensitive;
    public boolean searchable;
    public boolean readOnly;
    public boolean writable;

    public boolean isSigned() {
        return signed;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isWritable() {
        return writable;
    }

    /** Batch mode renders many rows into one statement. */
    public boolean batchMode;

    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
    }
}
