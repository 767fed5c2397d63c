/*
 * Turns the ColumnInfo entries of an ALTER TABLE ADD into ColumnDefinitions, keeping their order.
 */
package BellaNo;

/**
 * The columns an ALTER TABLE ... ADD statement adds.
 */
public class ColumnsStatement {
    private final ColumnList<ColumnDefinition> columns = new ColumnList<>();

    public ColumnsStatement(ColumnList<ColumnInfo> added) {
        for (ColumnInfo info : added) {
            // Only the name, type name, nullability and remarks carry over, and the third argument
            // is always null.
            ColumnDefinition definition = new ColumnDefinition(info.name, info.typeName, null);
            definition.nullable = info.nullable;
            definition.comment = info.remarks;
            columns.add(definition);
        }
    }

    public ColumnList<ColumnDefinition> getColumns() {
        return columns;
    }
}
