/*
 * Holds the parts of a parsed SELECT as fields with getters and setters, plus a link to the next
 * query of a set-operation chain. Setting the first source also sets the inherited table, and
 * getTable rebuilds a TableInfo from that source's name. clone copies inherited state, then
 * replaces the lists and the chained query with their own clones.
 */
package BellaNo;

/**
 * A SELECT: select list, first source and joins, WHERE, GROUP BY, HAVING, and an optional
 * UNION/EXCEPT/INTERSECT with the next query. ORDER BY, LIMIT and OFFSET belong to the first
 * query of such a chain.
 */
public class SelectStatement extends AbstractRelationNode {
    private ColumnList<SelectItem> selectList = new ColumnList<>();
    private TableRef firstSource;
    private ColumnList<JoinSpec> joins = new ColumnList<>();
    private Expression where;
    private ColumnList<Expression> groupBy = new ColumnList<>();
    private Expression having;
    private String unionOperator;
    private SelectStatement union;

    public SelectStatement(ParseContext context) {
        super(context);
    }

    @Override
    public void setSelectList(ColumnList<SelectItem> selectList) {
        this.selectList = selectList;
    }

    @Override
    public ColumnList<SelectItem> getSelectList() {
        return selectList;
    }

    /**
     * Builds a fresh list instead of keeping the caller's collection, but the items themselves are
     * shared.
     */
    public void setElements(ColumnList<? extends SelectItem> items) {
        this.selectList = new ColumnList<>();
        this.selectList.addAll(items);
    }

    /**
     * Wraps the bare name in a TableRef and keeps the inherited table in step with it.
     */
    public void setFirstSource(TableName table) {
        this.firstSource = new TableRef(table);
        setTable(table);
    }

    public void setFirstSource(TableRef source) {
        this.firstSource = source;
        // A null source clears the inherited table too.
        setTable(source == null ? null : source.getTable());
    }

    public TableRef getFirstSource() {
        return firstSource;
    }

    @Override
    public ColumnList<JoinSpec> getJoins() {
        return joins;
    }

    @Override
    public ColumnList<Expression> getGroupBy() {
        return groupBy;
    }

    @Override
    public boolean isSortable() {
        return true;
    }

    public Expression getWhere() {
        return where;
    }

    public void setWhere(Expression where) {
        this.where = where;
    }

    public Expression getHaving() {
        return having;
    }

    public void setHaving(Expression having) {
        this.having = having;
    }

    /** UNION, UNION ALL, EXCEPT or INTERSECT, or null. */
    public String getUnionOperator() {
        return unionOperator;
    }

    public SelectStatement getUnion() {
        return union;
    }

    public void setUnion(String operator, SelectStatement next) {
        this.unionOperator = operator;
        this.union = next;
    }

    @Override
    public TableInfo getTable() {
        TableName t = firstSource == null ? null : firstSource.getTable();
        // Derived from the first source, not from whatever setTable last stored. It is null when
        // there is no source or the source has no table name.
        return t == null ? null : TableInfo.of(t.getCatalog(), t.getSchema(), t.getName());
    }

    @Override
    public Object clone() {
        SelectStatement c = (SelectStatement) super.clone();
        c.copyFrom(this);
        c.selectList = selectList.clone();
        c.joins = joins.clone();
        c.groupBy = groupBy.clone();
        // The chained query is cloned recursively, so the whole set-operation chain is copied.
        c.union = union == null ? null : (SelectStatement) union.clone();
        return c;
    }
}
