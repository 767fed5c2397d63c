package BellaNo;

/**
 * A MERGE built from table names: MERGE INTO target [AS alias] USING source [AS alias] ON cond;
 * the WHEN clauses are added to the rendered text by the caller.
 */
public class MergeIntoStatement extends MergeStatement {
    public MergeIntoStatement(String dialect) {
        super(null);
    }

    public void setSource(TableName table) {
        setSource(ref(table));
    }

    public void setTarget(TableName table) {
        setTarget(ref(table));
    }

    public void setOn(Expression condition) {
        setCondition(condition);
    }

    private static TableRef ref(TableName table) {
        TableRef ref = new TableRef(table);
        ref.setAlias(table.getTableAlias());
        return ref;
    }
}
