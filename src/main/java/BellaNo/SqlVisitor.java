package BellaNo;

/**
 * The SQL dialect statements are rendered in; the default is standard SQL with double-quoted names.
 */
public class SqlVisitor {
    private final String dialect;

    public SqlVisitor() {
        this(null);
    }

    public SqlVisitor(String dialect) {
        this.dialect = dialect;
    }

    public String getDialect() {
        return dialect;
    }
}
