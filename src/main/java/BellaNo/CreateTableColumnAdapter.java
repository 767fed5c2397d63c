package BellaNo;

/**
 * Adjusts statements before they go to a data source. Subclasses decide per statement in appliesTo()
 * whether it is adjusted, and change each column definition of a CREATE TABLE in adjustColumn().
 */
class CreateTableColumnAdapter implements StatementAdapter {
    protected final Context context;

    public CreateTableColumnAdapter(Context context, boolean firstFlag, boolean secondFlag) {
        this.context = context;
    }

    /** Runs appliesTo() on the statement and, when it agrees, adjustColumn() on each column of a CREATE TABLE. */
    @Override
    public void preprocess(SqlStatement sql) throws Exception {
        BaseStatement statement = sql.getStatement();
        if (appliesTo(statement) && statement instanceof CreateTableStatement) {
            ColumnList<ColumnDefinition> columns = ((CreateTableStatement) statement).getColumns();
            for (int i = 0; i < columns.size(); i++)
                columns.set(i, adjustColumn(columns.get(i)));
        }
    }

    protected boolean appliesTo(BaseStatement statement) throws Exception {
        return true;
    }

    protected ColumnDefinition adjustColumn(ColumnDefinition column) throws Exception {
        return column;
    }
}
