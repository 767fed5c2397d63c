package BellaNo;

/** A source of a FROM clause: a table or a parenthesised SELECT, with an optional alias. */
public class TableRef {
    private final TableName table;
    private final AbstractRelationNode subquery;
    private String alias;

    public TableRef(TableName table) {
        this.table = table;
        this.subquery = null;
    }

    public TableRef(AbstractRelationNode subquery, String alias) {
        this.table = null;
        this.subquery = subquery;
        this.alias = alias;
    }

    public TableName getTable() {
        return table;
    }

    public AbstractRelationNode getSubquery() {
        return subquery;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
