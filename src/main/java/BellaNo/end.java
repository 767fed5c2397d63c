package BellaNo;

/**
 * Adjusts statements before they go to a data source. Subclasses decide per statement in d()
 * whether it is adjusted, and change each column definition of a CREATE TABLE in a().
 */
class end implements StatementAdapter {
    protected final Context context;

    public end(Context context, boolean firstFlag, boolean secondFlag) {
        this.context = context;
    }

    /** Runs d() on the statement and, when it agrees, a() on each column of a CREATE TABLE. */
    @Override
    public void preprocess(SqlStatement sql) throws Exception {
        BaseStatement statement = sql.getStatement();
        if (d(statement) && statement instanceof CreateTableStatement) {
            ColumnList<ColumnDefinition> columns = ((CreateTableStatement) statement).getColumns();
            for (int i = 0; i < columns.size(); i++)
                columns.set(i, a(columns.get(i)));
        }
    }

    protected boolean d(BaseStatement statement) throws Exception {
        return true;
    }

    protected ColumnDefinition a(ColumnDefinition column) throws Exception {
        return column;
    }
}
