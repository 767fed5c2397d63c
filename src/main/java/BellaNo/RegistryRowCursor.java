/*
 * Exposes a column registry as a forward-only row cursor. next walks the registry's list of
 * ConnectionProperties rows, and getString reads values from the current row. findColumn resolves
 * labels through the registry's lowercase index. Column names come from the registry entries, and
 * aliases from its table names.
 */
package BellaNo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class RegistryRowCursor extends RowCursorBase {
   private List<ConnectionProperties> rows;
   private String[] columnNames;
   private String[] columnAliases;
   private HashMap columnIndexMap;
   /**
    * Starts before the first row, so the first next() moves to index 0.
    */
   private int rowIndex = -1;
   private ConnectionProperties currentRow;
   private int rowCount = 0;

   public RegistryRowCursor(ColumnRegistry registry) {
      // A null registry leaves rowCount at 0 and the index map null, so next returns false and
      // findColumn returns -1.
      if (registry != null) {
         this.columnIndexMap = registry.getLowerIndex();
         this.rows = registry.getColumns();
         this.rowCount = this.rows.size();
         ArrayList<String> tableNames = registry.getTableNames();
         if (tableNames != null && tableNames.size() > 0) {
            this.columnAliases = tableNames.toArray(new String[tableNames.size()]);
         }

         ColumnDescriptor[] entries = registry.getEntries();
         int columns = entries.length;
         this.columnNames = new String[columns];

         for(int i = 0; i < columns; ++i) {
            this.columnNames[i] = entries[i].getName();
         }

      }
   }

   @Override
   public int findColumn(String columnLabel) {
      if (this.columnIndexMap == null) {
         return -1;
      } else if (this.columnIndexMap.containsKey(columnLabel)) {
         return ((Integer)this.columnIndexMap.get(columnLabel)).intValue();
      } else {
         String lower = columnLabel.toLowerCase();
         return this.columnIndexMap.containsKey(lower) ? ((Integer)this.columnIndexMap.get(lower)).intValue() : -1;
      }
   }

   @Override
   public boolean next() {
      ++this.rowIndex;
      if (this.rowIndex < this.rowCount) {
         this.currentRow = this.rows.get(this.rowIndex);
         return true;
      } else {
         return false;
      }
   }

   // Values equal to the null marker are reported as null.
   @Override
   public String getString(int i) throws ColumnException {
      // Before the first next() no row is current, so every column reads as null.
      if (this.currentRow != null) {
         String o = this.currentRow.getValue(i);
         return SqlConstants.NULL_TEXT.equals(o) ? null : o;
      } else {
         return null;
      }
   }
}
