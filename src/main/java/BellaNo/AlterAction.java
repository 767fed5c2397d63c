package BellaNo;

/** One change of an ALTER TABLE: its kind and the columns it adds, changes or drops. */
public class AlterAction {
    private final AlterOperation operation;
    private final ColumnList<ColumnInfo> columns;
    private final boolean columnKeyword;
    private final boolean ifExists;
    private final boolean ifNotExists;

    public AlterAction(AlterOperation operation, ColumnList<ColumnInfo> columns, boolean columnKeyword, boolean ifExists, boolean ifNotExists) {
        this.operation = operation;
        this.columns = columns;
        this.columnKeyword = columnKeyword;
        this.ifExists = ifExists;
        this.ifNotExists = ifNotExists;
    }

    public AlterOperation getOperation() {
        return operation;
    }

    public ColumnList<ColumnInfo> getColumns() {
        return columns;
    }

    /** Whether the COLUMN keyword was written. */
    public boolean hasColumnKeyword() {
        return columnKeyword;
    }

    public boolean isIfExists() {
        return ifExists;
    }

    public boolean isIfNotExists() {
        return ifNotExists;
    }
}
