package BellaNo;

import java.sql.Types;

/**
 * Column definitions for CREATE and ALTER TABLE made from column descriptions.
 */
final class ColumnDefinitionFactory {
    private ColumnDefinitionFactory() {
    }

    /** The column's name, type, size (precision and scale for DECIMAL and NUMERIC), nullability and key flag. */
    public static ColumnDefinition fromColumn(ColumnDescriptor column) {
        String typeName = column.getTypeName() != null ? column.getTypeName() : Context.typeNameOf(column.getDataType());
        ColumnDefinition definition = new ColumnDefinition(column.getName(), typeName, null);
        switch (column.getDataType()) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.NCHAR:
        case Types.NVARCHAR:
        case Types.BINARY:
        case Types.VARBINARY:
            if (column.getColumnSize() > 0) definition.size = String.valueOf(column.getColumnSize());
            break;
        case Types.DECIMAL:
        case Types.NUMERIC:
            if (column.getPrecision() > 0) {
                definition.size = String.valueOf(column.getPrecision());
                definition.scale = String.valueOf(Math.max(column.getScale(), 0));
            }
            break;
        default:
            break;
        }
        definition.nullable = column.isNullable();
        definition.primaryKey = column.isKey();
        return definition;
    }
}
