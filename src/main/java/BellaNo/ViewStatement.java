/*
 * Holds the parsed parts of a view definition: an OR REPLACE flag, an optional column-name list
 * that starts empty, and the defining query; subclasses name the statement kind through
 * getKeyword.
 */
package BellaNo;

/** CREATE VIEW / ALTER VIEW name [(columns)] AS SELECT ... */
public abstract class ViewStatement extends BaseStatement {
    private boolean orReplace;
    /**
     * Starts empty and has no setter, so callers fill it in place rather than replace it.
     */
    private ColumnList<String> columns = new ColumnList<>();
    private AbstractRelationNode query;

    protected ViewStatement(ParseContext context) {
        super(context);
    }

    public boolean isOrReplace() {
        return orReplace;
    }

    public void setOrReplace(boolean orReplace) {
        this.orReplace = orReplace;
    }

    public ColumnList<String> getColumns() {
        return columns;
    }

    public AbstractRelationNode getQuery() {
        return query;
    }

    public void setQuery(AbstractRelationNode query) {
        this.query = query;
    }

    /** The statement's SQL as it was written. */
    public String getSql() {
        return getText();
    }

    public abstract String getKeyword();
}
