package BellaNo;

/** A statement on a table with an optional query: CACHE, REPLICATE, LOADMEMORYQUERY. */
public abstract class TableQueryStatement extends BaseStatement {
    private AbstractRelationNode query;

    protected TableQueryStatement(ParseContext context) {
        super(context);
    }

    /** The query the statement takes its rows from; null for the whole table. */
    public AbstractRelationNode getQuery() {
        return query;
    }

    public void setQuery(AbstractRelationNode query) {
        this.query = query;
    }

    public abstract String getKeyword();
}
