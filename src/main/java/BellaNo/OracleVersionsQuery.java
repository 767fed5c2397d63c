/*
 * Builds an Oracle flashback versions query that returns row versions between two SCNs, and wraps
 * the rows it returns in a CdcColumnMapper. executeQuery lets the base class run the query, casts
 * the result to QueryBuilderResultSet, and hands both flags to the mapper. The same flags decide
 * whether the SQL selects the raw operation code.
 */
package BellaNo;

class OracleVersionsQuery extends SelectBase {
   private boolean includeOperation;
   private boolean includeTombstones;

   public OracleVersionsQuery(Context context, boolean includeOperation, boolean includeTombstones) {
      super(context);
      this.includeOperation = includeOperation;
      this.includeTombstones = includeTombstones;
   }

   @Override
   public DbResultSet executeQuery(DbCursor cursor, ExecuteOptions options) throws Exception {
      QueryBuilderResultSet rs = (QueryBuilderResultSet)super.executeQuery(cursor, options);
      return new CdcColumnMapper(rs, this.includeOperation, this.includeTombstones);
   }

   // Builds a flashback versions query over the range's SCN window
   @Override
   protected String buildQuery(SelectBase.SelectRange range, ColumnDescriptor[] columns) {
      StringBuilder sb = new StringBuilder();
      // Each version's start SCN comes first as the check column, followed by the requested
      // columns with their names in double quotes.
      sb.append("SELECT ").append("versions_startscn").append(" AS \"").append("_cdatasync_checkcolumn").append("\", ");

      for(int i = 0; i < columns.length; ++i) {
         ColumnDescriptor column = columns[i];
         sb.append("\"").append(column.getName()).append("\"");
         if (i < columns.length - 1) {
            sb.append(", ");
         }
      }

      sb.append(", ");
      // Deletes get 0 in the active column, and all other operations get 1. The raw operation code
      // is added only when either flag is set.
      sb.append("CASE ").append("versions_operation").append(" when 'D' THEN 0 ELSE 1 END").append(" AS \"").append("_cdatasync_active").append("\", ");
      if (this.includeOperation || this.includeTombstones) {
         sb.append("versions_operation").append(" AS \"").append("_cdatasync_operation").append("\", ");
      }

      // TO_CHAR with an HH24:MI:SS mask drops fractional seconds, and FROM_TZ labels the resulting
      // timestamp GMT without shifting it.
      sb.append("FROM_TZ(TO_TIMESTAMP(TO_CHAR(").append("versions_starttime").append(", 'yyyy-mm-dd\"T\"HH24:MI:SS'), 'yyyy-mm-dd\"T\"HH24:MI:SS'), 'GMT')").append(" AS \"").append("_cdatasync_start").append("\"");
      sb.append(" FROM ").append(range.table).append(" VERSIONS BETWEEN SCN ").append(range.startScn).append(" AND ").append(range.endScn);
      // Keeps non-delete versions that are still current (no end SCN, with a transaction id) plus
      // every delete version. The parenthesized OR is then ANDed with the start-SCN bound.
      sb.append(" where  ((versions_endscn IS NULL AND versions_xid IS NOT NULL AND versions_operation != 'D') or ");
      sb.append(" (versions_operation = 'D')) ");
      // The lower bound is exclusive. With startScn 100 and endScn 200, a version starting at SCN
      // 100 is left out and one starting at 101 is kept.
      sb.append(" AND versions_startscn > ").append(range.startScn);
      return sb.toString();
   }
}
