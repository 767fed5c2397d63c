/*
 * Produces the column list for a table. It reads column descriptors from the metadata source and
 * turns each one into a property row. It then filters the rows on their ColumnName entry and
 * converts the rows that remain into ColumnInfo objects, using the session's type mode and a
 * default type code taken from its settings.
 */
package BellaNo;

import java.util.Vector;

final class ColumnsFetcher extends ColumnsQuery {
   private ServerSession connection;

   public ColumnsFetcher(ServerSession connection) {
      this.connection = connection;
   }

   public ColumnListResponse fetchColumns() throws Exception {
      Vector rows = buildColumnRows(this.catalog, this.tableName, this.source);
      ConnectionProperties[] tmpCol = new ConnectionProperties[rows.size()];

      for(int i = 0; i < rows.size(); ++i) {
         tmpCol[i] = (ConnectionProperties)rows.get(i);
      }

      int typeMode = this.connection.getMode();
      int defaultTypeCode = this.getDefaultTypeCode();
      Vector filteredCol = new Vector();
      RowFilter.filter(tmpCol, "ColumnName", null, filteredCol);
      ColumnInfo[] columns = new ColumnInfo[filteredCol.size()];

      for(int i = 0; i < filteredCol.size(); ++i) {
         columns[i] = ColumnInfoFactory.create((ConnectionProperties)filteredCol.get(i), typeMode, defaultTypeCode);
      }

      return new ColumnListResponse(columns);
   }

   public static Vector buildColumnRows(String catalogPattern, String tableNamePattern, MetadataSource runtime) throws Exception {
      ColumnDescriptor[] columns = runtime.getColumns(null, null, tableNamePattern);
      Vector rows = new Vector();

      // Each descriptor becomes one row that holds the same data twice: under camel-case keys and
      // under upper-case listing keys.
      for(ColumnDescriptor column : columns) {
         ConnectionProperties row = new ConnectionProperties();
         row.put("TableName", column.getTableName());
         row.put("ColumnName", column.getColumnName());
         row.put("IsNullable", column.isNullable() + "");
         row.put("DataType", column.getDataType() + "");
         row.put("ColumnSize", column.getColumnSize() + "");
         row.put("IsKey", column.isKey() + "");
         row.put("MySqlDataType", MySqlTypes.toTypeName(column.getDataType(), column.getColumnSize(), column.getPrecision(), column.getScale(), Boolean.valueOf(true)));
         row.put("FIELD", column.getColumnName());
         row.put("TYPE", MySqlTypes.toTypeName(column.getDataType(), column.getColumnSize(), column.getPrecision(), column.getScale(), Boolean.valueOf(true)));
         // Flags appear in two forms: IsNullable holds "true" or "false", while NULL holds "YES"
         // or "NO". KEY is "PRI" for key columns and "NO" otherwise.
         row.put("NULL", column.isNullable() ? "YES" : "NO");
         row.put("KEY", column.isKey() ? "PRI" : "NO");
         row.put("DEFAULT", "NULL");
         // A column that is either auto-increment or generated is reported as auto_increment;
         // every other column gets an empty string.
         row.put("EXTRA", !column.isAutoIncrement() && !column.isGenerated() ? "" : "auto_increment");
         row.put("PRIVILEGES", "select,insert,update,references");
         row.put("COMMENT", "");
         row.put("COLUMNSIZE", column.getColumnSize() + "");
         rows.add(row);
      }

      return rows;
   }

   private int getDefaultTypeCode() {
      // The TYPESET setting is used when it has text; otherwise DEFAULT_TYPESET is used. A name
      // that fromName cannot resolve falls back to code 8.
      String defType = this.connection.getSettings().getSetting(PropertyKeys.TYPESET);
      if (!Strings.hasText(defType)) {
         defType = this.connection.getSettings().getSetting(PropertyKeys.DEFAULT_TYPESET);
      }

      TypeSet type = TypeSet.fromName(defType);
      return type != null ? type.getCode() : 8;
   }
}
