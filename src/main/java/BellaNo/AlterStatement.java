package BellaNo;

/**
 * ALTER TABLE name action, ...: ADD/DROP/ALTER COLUMN, RENAME COLUMN a TO b, or RENAME TO
 * newName (kept as a table reference).
 */
public class AlterStatement extends BaseStatement {
    private ColumnList<AlterAction> actions = new ColumnList<>();
    private ColumnList<TableRef> tableRefs = new ColumnList<>();

    public AlterStatement(ParseContext context) {
        super(context);
    }

    public ColumnList<AlterAction> getActions() {
        return actions;
    }

    /** The new name of ALTER TABLE ... RENAME TO. */
    public void addTableRef(TableRef ref) {
        tableRefs.add(ref);
    }

    /** The columns of an ALTER TABLE whose actions all add columns; null for any other ALTER TABLE. */
    public ColumnsStatement getStatement() {
        ColumnList<ColumnInfo> added = new ColumnList<>();
        for (AlterAction action : actions) {
            if (action.getOperation() != AlterOperation.ADD_COLUMN) return null;
            added.addAll(action.getColumns());
        }
        return added.isEmpty() || !tableRefs.isEmpty() ? null : new ColumnsStatement(added);
    }

    public ColumnList<TableRef> getTableRefs() {
        return tableRefs;
    }

    @Override
    public Object clone() {
        AlterStatement c = (AlterStatement) super.clone();
        c.actions = actions.clone();
        c.tableRefs = tableRefs.clone();
        return c;
    }
}
