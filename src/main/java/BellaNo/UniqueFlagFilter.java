package BellaNo;

class UniqueFlagFilter extends end {
    private int primaryKeyCount;

    public UniqueFlagFilter(Context context, boolean firstFlag, boolean secondFlag) {
        super(context, firstFlag, secondFlag);
    }

    /**
     * Count is reset on every statement, so anything other than a CreateTableStatement leaves it
     * at zero for a().
     */
    protected boolean d(BaseStatement statement) throws Exception {
        this.primaryKeyCount = 0;
        if (statement instanceof CreateTableStatement) {
            CreateTableStatement createTable = (CreateTableStatement) statement;
            for (ColumnDefinition column : createTable.getColumns()) {
                if (column.primaryKey) {
                    ++this.primaryKeyCount;
                }
            }
        }
        return super.d(statement);
    }

    protected ColumnDefinition a(ColumnDefinition column) throws Exception {
        // If two or more columns have the primary-key flag set, each one is cleared; a lone column keeps it.
        if ((column.primaryKey) && (this.primaryKeyCount > 1)) {
            column.primaryKey = false;
        }
        return super.a(column);
    }
}
