package BellaNo;

/**
 * ALTER TABLE ... ADD of column definitions; on a column the table has, ADD changes its type or size.
 */
public class ColumnChangeClause extends AlterAction {

    public ColumnChangeClause(ColumnList<ColumnDefinition> columns, boolean ifExists, boolean ifNotExists) {
        super(AlterOperation.ADD_COLUMN, toInfos(columns), false, ifExists, ifNotExists);
    }

    private static ColumnList<ColumnInfo> toInfos(ColumnList<ColumnDefinition> columns) {
        ColumnList<ColumnInfo> infos = new ColumnList<>();
        for (ColumnDefinition d : columns) {
            ColumnInfo info = new ColumnInfo();
            info.name = d.name;
            info.typeName = d.size == null ? d.typeName : d.typeName + "(" + d.size + (d.scale != null ? "," + d.scale : "") + ")";
            info.nullable = d.nullable;
            info.remarks = d.comment;
            infos.add(info);
        }
        return infos;
    }
}
