package BellaNo;

/**
 * Abstract relation node
 */
public abstract class AbstractRelationNode extends BaseStatement {
    /**
     * Every field starts null or false. Subclasses override the no-op defaults below where they
     * support a feature.
     */
    protected Expression offsetExpr;
    protected Expression limitExpr;
    protected Expression aggregateExpr;
    protected boolean distinct = false;
    protected WindowSpec window;
    protected Expression skipExpr;
    protected SortSpec sortSpec;

    protected AbstractRelationNode(ParseContext context) {
        super(context);
    }

    /**
     * Sets select list
     * @param selectList Select list
     */
    public abstract void setSelectList(ColumnList<SelectItem> selectList);

    /**
     * Gets select list
     * @return Select list
     */
    public abstract ColumnList<SelectItem> getSelectList();

    /** The select list (getSelectList). */
    public ColumnList<SelectItem> getItems() {
        return getSelectList();
    }

    /** The table the query reads first, or null. */
    public TableInfo getTable() {
        return null;
    }

    /**
     * Indicates whether or not query involves aggregation functions
     * @return Whether or not query involves aggregation functions
     */
    public boolean isAggregated() {
        // The base class is never aggregated, and setAggregated ignores its value. A subclass that
        // tracks aggregation must override both methods.
        return false;
    }

    /**
     * Sets whether or not query involves aggregation functions.
     *
     * @param value Whether or not query involves aggregation functions
     */
    public void setAggregated(boolean value) {
    }

    /**
     * Gets join list.
     *
     * @return Join list
     */
    public ColumnList<JoinSpec> getJoins() {
        // A new empty list is returned on each call, so anything added to it is not kept.
        return new ColumnList<>();
    }

    /**
     * Gets group by list.
     *
     * @return Group by list
     */
    public ColumnList<Expression> getGroupBy() {
        return new ColumnList<>();
    }

    /**
     * Indicates whether or not node is sortable,
     *
     * @return Whether or not node is sortable
     */
    public boolean isSortable() {
        return false;
    }

    /**
     * Sets distinct flag.
     *
     * @param value The value of the distinct flag
     */
    public void setDistinct(boolean value) {
        distinct = value;
    }

    /**
     * Indicates whether or not the distinct flag is set
     * @return True or false
     */
    public boolean isDistinct() {
        return distinct;
    }

    /**
     * Sets limit expression.
     *
     * @param limitExpr Limit expression
     */
    public void setLimitExpr(Expression limitExpr) {
        this.limitExpr = limitExpr;
    }

    /**
     * Gets limit expression.
     *
     * @return Limit expression
     */
    public Expression getLimitExpr() {
        return limitExpr;
    }

    /**
     * Sets offset expression.
     *
     * @param offsetExpr Offset expression
     */
    public void setOffsetExpr(Expression offsetExpr) {
        this.offsetExpr = offsetExpr;
    }

    /**
     * Gets offset expression.
     *
     * @return Offset expression
     */
    public Expression getOffsetExpr() {
        return offsetExpr;
    }

    /**
     * Sets skip clause.
     *
     * @param skipExpr Skip clause
     */
    public void setSkipExpr(Expression skipExpr) {
        this.skipExpr = skipExpr;
    }

    /**
     * Gets skip clause.
     *
     * @return Skip clause
     */
    public Expression getSkipExpr() {
        return skipExpr;
    }

    /**
     * Gets limit value.
     *
     * @return Limit value
     */
    public int getLimitValue() {
        // Returns -1 when there is no limit, when evaluation throws, or when asInt falls back on a
        // value it cannot convert.
        int result = -1;

        try {
            if (limitExpr == null) {
                return result;
            }

            return limitExpr.evaluate().asInt(result);
        } catch (Exception e) {
            // Ignore
        }

        return result;
    }

    /**
     * Gets offset value.
     *
     * @return Offset value
     */
    public int getOffsetValue() {
        // Follows the same -1 rules as getLimitValue.
        int result = -1;

        try {
            if (offsetExpr == null) {
                return result;
            }

            return offsetExpr.evaluate().asInt(result);
        } catch (Exception e) {
            // Ignore
        }

        return result;
    }

    /**
     * Gets window clause
     *
     * @return Window clause
     */
    public WindowSpec getWindow() {
        return window;
    }

    /**
     * Sets window clause.
     *
     * @param value Window clause
     */
    public void setWindow(WindowSpec value) {
        window = value;
    }

    /**
     * Checks whether or not node is resolved.
     *
     * @return True if resolved, false otherwise
     */
    public boolean isResolved() {
        // The node counts as resolved only when its text is a valid table name.
        return SqlGrammar.isValid(getText());
    }

    /**
     * Sets sort spec.
     *
     * @param sortSpec Sort spec
     */
    public void setSortSpec(SortSpec sortSpec) {
        this.sortSpec = sortSpec;
    }

    /**
     * Gets sort spec.
     *
     * @return Sort spec
     */
    public SortSpec getSortSpec() {
        return sortSpec;
    }

    @Override
    protected void copyFrom(BaseStatement node) {
        super.copyFrom(node);

        // node must be an AbstractRelationNode, or the cast throws. Offset, limit, skip, sort and
        // window are shared by reference, while aggregateExpr is cloned.
        AbstractRelationNode typedNode = (AbstractRelationNode) node;
        offsetExpr = typedNode.offsetExpr;
        limitExpr = typedNode.limitExpr;
        aggregateExpr = typedNode.aggregateExpr == null ? null : (Expression) typedNode.aggregateExpr.clone();
        distinct = typedNode.distinct;
        window = typedNode.window;
        skipExpr = typedNode.skipExpr;
        sortSpec = typedNode.sortSpec;
    }
}
