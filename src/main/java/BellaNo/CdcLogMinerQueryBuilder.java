/*
 * Builds an Oracle LogMiner query that returns, for each key of one table, its latest change with
 * an SCN above a bound parameter. subQuery1 turns each matching V$LOGMNR_CONTENTS row into a
 * delete flag plus column values mined from UNDO_VALUE for deletes and REDO_VALUE otherwise.
 * subQuery2 ranks rows per key by SCN and SEQUENCE# and keeps the top one. A right join on SCN and
 * SEQUENCE# links the two, and the outer select lists the SCN column, the flag and the requested
 * columns; the SCN column name comes from the inherited scnColumn field.
 */
package BellaNo;

import java.util.ArrayList;

class CdcLogMinerQueryBuilder extends BaseQueryBuilder {

    public CdcLogMinerQueryBuilder(Context context) {
        super(context);
    }

    /**
     * columns and keyColumns must be non-empty, because separators are added only between items.
     * The returned SQL holds two ? markers, one per copy of fromClause, and the caller must bind
     * both.
     */
    @Override
    public String buildQuery(String schemaName, String tableName, ArrayList<String> columns, PrimaryKeyInfo[] keyColumns, ColumnDescriptor[] columnInfos, boolean useQuotes) throws Exception {
        // Quoted names go only into the 'schema.table.column' path given to MINE_VALUE; the
        // SEG_OWNER and SEG_NAME filter gets schemaName and tableName as passed.
        String quotedSchemaName = SqlUtils.quote(schemaName);
        String quotedTableName = SqlUtils.quote(tableName);
        //language=SQL
        String fromClause = " FROM V$LOGMNR_CONTENTS WHERE SEG_OWNER = '{0}' AND SEG_NAME = '{1}' AND OPERATION IN ('DELETE','INSERT','UPDATE') AND " + scnColumn
                + " > ?";
        // fromClause keeps rows of the one segment whose operation is DELETE, INSERT or UPDATE and
        // whose SCN is strictly greater than the bound; Strings.format fills {0} and {1} where it
        // is appended.
        StringBuilder sql = new StringBuilder();

        // With columns ID and NAME the outer head reads SELECT <scn>, _cdatasync_deleted, ID,
        // NAME, each name quoted when useQuotes is set.
        sql.append("SELECT ").append(scnColumn).append(", ");
        sql.append("_cdatasync_deleted").append(", ");
        for (int i = 0; i < columns.size(); i++) {
            sql.append(useQuotes ? SqlUtils.quote(columns.get(i)) : columns.get(i));
            if (i != columns.size() - 1) {
                sql.append(", ");
            }
        }
        // subQuery1 yields one row per log row: SCN, a 1/0 delete flag, SEQUENCE# and each mined
        // column value.
        sql.append(" FROM (");
        sql.append("SELECT ").append(scnColumn);
        // A DELETE row's values are read from UNDO_VALUE, the image before the change, while
        // INSERT and UPDATE rows take the new values from REDO_VALUE; every column repeats this
        // CASE choice.
        sql.append(", CASE WHEN OPERATION = 'DELETE' THEN 1 ELSE 0 END AS ").append("_cdatasync_deleted").append(", ");
        sql.append("SEQUENCE#, ");
        for (int i = 0; i < columns.size(); i++) {
            String columnName = useQuotes ? SqlUtils.quote(columns.get(i)) : columns.get(i);
            // Columns with no descriptor, whose JDBC type is not TIMESTAMP or DATE, or of no known
            // date-time kind, are returned as MINE_VALUE gives them.
            ColumnDescriptor metadata = findColumn(columnInfos, columns.get(i));
            // dataTypeName is the descriptor's SystemDataType attribute; the conversion branch
            // runs only when toTypeCode gives a positive code and the JDBC type is TIMESTAMP or
            // DATE.
            String dataTypeName = metadata != null ? metadata.getAttribute("SystemDataType") : null;

            if (metadata != null && (metadata.getDataType() == java.sql.Types.TIMESTAMP || metadata.getDataType() == java.sql.Types.DATE) && toTypeCode(dataTypeName) > 0) {
                int dataType = toTypeCode(dataTypeName);
                // Code 3 parses the mined text with TO_TIMESTAMP_TZ and TZ_FORMAT, codes 1 and 2
                // with TO_TIMESTAMP and DATETIME_FORMAT, and code 4 with TO_TIMESTAMP and
                // TIMESTAMP_FORMAT; both CASE arms use the same format.
                if (dataType == 3) {
                    //language=SQL
                    sql.append("CASE WHEN OPERATION = 'DELETE' THEN TO_TIMESTAMP_TZ(DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
                    sql.append("'").append(quotedSchemaName).append(".").append(quotedTableName).append(".").append(columnName).append("') ")
                            .append(", '").append(SqlUtils.Formats.TZ_FORMAT).append("')");
                    sql.append("ELSE TO_TIMESTAMP_TZ(DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
                    sql.append("'").append(quotedSchemaName).append(".").append(quotedTableName).append(".").append(columnName).append("') ")
                            .append(", '").append(SqlUtils.Formats.TZ_FORMAT).append("')");
                } else if (dataType == 1 || dataType == 2) {
                    //language=SQL
                    sql.append("CASE WHEN OPERATION = 'DELETE' THEN TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
                    sql.append("'").append(quotedSchemaName).append(".").append(quotedTableName).append(".").append(columnName).append("') ")
                            .append(", '").append(SqlUtils.Formats.DATETIME_FORMAT).append("')");
                    sql.append("ELSE TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
                    sql.append("'").append(quotedSchemaName).append(".").append(quotedTableName).append(".").append(columnName).append("') ")
                            .append(", '").append(SqlUtils.Formats.DATETIME_FORMAT).append("')");
                } else if (dataType == 4) {
                    //language=SQL
                    sql.append("CASE WHEN OPERATION = 'DELETE' THEN TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
                    sql.append("'").append(quotedSchemaName).append(".").append(quotedTableName).append(".").append(columnName).append("') ")
                            .append(", '").append(SqlUtils.Formats.TIMESTAMP_FORMAT).append("')");
                    sql.append("ELSE TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
                    sql.append("'").append(quotedSchemaName).append(".").append(quotedTableName).append(".").append(columnName).append("') ")
                            .append(", '").append(SqlUtils.Formats.TIMESTAMP_FORMAT).append("')");
                }
                // The alias is the column name in the same quoted or plain form the outer select
                // uses, so the outer references resolve.
                sql.append("END AS ").append(columnName);

            } else {
                //language=SQL
                sql.append("CASE WHEN OPERATION = 'DELETE' THEN DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
                sql.append("'").append(quotedSchemaName).append(".").append(quotedTableName).append(".").append(columnName).append("') ");
                sql.append("ELSE ").append("DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
                sql.append("'").append(quotedSchemaName).append(".").append(quotedTableName).append(".").append(columnName).append("') ");
                sql.append("END AS ").append(columnName);

            }
            if (i != columns.size() - 1) {
                sql.append(", ");
            }
        }
        // The first copy of the filter is the source of subQuery1 and carries its ? marker.
        sql.append(Strings.format(fromClause, new String[]{schemaName, tableName}));

        // RIGHT JOIN keeps every subQuery2 row, the latest change per key, and attaches the
        // subQuery1 row with the same SCN and SEQUENCE#.
        sql.append(") subQuery1 RIGHT JOIN (");
        sql.append("SELECT ").append(scnColumn).append(" AS LAST_SCN, SEQUENCE# AS LAST_SEQUENCE FROM (");
        sql.append("SELECT ").append(scnColumn).append(", SEQUENCE#, ");
        // ROW_NUMBER restarts for each key value and numbers rows by SCN descending, then
        // SEQUENCE# descending; rows of one key at (SCN 100, seq 5) and (SCN 100, seq 8) get
        // _INDEX 2 and 1, so seq 8 wins the tie.
        sql.append("ROW_NUMBER() OVER(PARTITION BY ");
        for (int i = 0; i < keyColumns.length; i++) {
            sql.append(useQuotes ? SqlUtils.quote(keyColumns[i].getColumnName()) : keyColumns[i].getColumnName());
            if (i != keyColumns.length - 1) {
                sql.append(",");
            }
        }
        sql.append(" ORDER BY ").append(scnColumn).append(" desc, SEQUENCE# desc) AS _INDEX FROM (");
        // The innermost select mines only the key columns, with the same type handling as the
        // column loop, so PARTITION BY can name them.
        sql.append("SELECT ").append(scnColumn).append(", SEQUENCE#, ");

        for (int i = 0; i < keyColumns.length; i++) {
            String columnName = useQuotes ? SqlUtils.quote(keyColumns[i].getColumnName()) : keyColumns[i].getColumnName();
            ColumnDescriptor metadata = findColumn(columnInfos, keyColumns[i].getColumnName());
            String dataTypeName = metadata != null ? metadata.getAttribute("SystemDataType") : null;
            if (metadata != null && (metadata.getDataType() == java.sql.Types.TIMESTAMP || metadata.getDataType() == java.sql.Types.DATE) && toTypeCode(dataTypeName) > 0) {
                int dataType = toTypeCode(dataTypeName);
                if (dataType == 3) {
                    sql.append("CASE WHEN OPERATION = 'DELETE' THEN TO_TIMESTAMP_TZ(DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
                    sql.append("'").append(quotedSchemaName).append(".").append(quotedTableName).append(".").append(columnName).append("') ")
                            .append(", '").append(SqlUtils.Formats.TZ_FORMAT).append("')");
                    sql.append("ELSE TO_TIMESTAMP_TZ(DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
                    sql.append("'").append(quotedSchemaName).append(".").append(quotedTableName).append(".").append(columnName).append("') ")
                            .append(", '").append(SqlUtils.Formats.TZ_FORMAT).append("')");
                } else if (dataType == 1 || dataType == 2) {
                    sql.append("CASE WHEN OPERATION = 'DELETE' THEN TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
                    sql.append("'").append(quotedSchemaName).append(".").append(quotedTableName).append(".").append(columnName).append("') ")
                            .append(", '").append(SqlUtils.Formats.DATETIME_FORMAT).append("')");
                    sql.append("ELSE TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
                    sql.append("'").append(quotedSchemaName).append(".").append(quotedTableName).append(".").append(columnName).append("') ")
                            .append(", '").append(SqlUtils.Formats.DATETIME_FORMAT).append("')");
                } else if (dataType == 4) {
                    sql.append("CASE WHEN OPERATION = 'DELETE' THEN TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
                    sql.append("'").append(quotedSchemaName).append(".").append(quotedTableName).append(".").append(columnName).append("') ")
                            .append(", '").append(SqlUtils.Formats.TIMESTAMP_FORMAT).append("')");
                    sql.append("ELSE TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
                    sql.append("'").append(quotedSchemaName).append(".").append(quotedTableName).append(".").append(columnName).append("') ")
                            .append(", '").append(SqlUtils.Formats.TIMESTAMP_FORMAT).append("')");
                }
                sql.append("END AS ").append(columnName);
            } else {
                sql.append("CASE WHEN OPERATION = 'DELETE' THEN DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
                sql.append("'").append(quotedSchemaName).append(".").append(quotedTableName).append(".").append(columnName).append("') ");
                sql.append("ELSE DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
                sql.append("'").append(quotedSchemaName).append(".").append(quotedTableName).append(".").append(columnName).append("') ");
                sql.append("END AS ").append(columnName);
            }
            if (i != keyColumns.length - 1) {
                sql.append(", ");
            }
        }
        sql.append(Strings.format(fromClause, new String[]{schemaName, tableName}));
        // Closes the ranking and innermost selects and keeps only rank 1 for each key.
        sql.append(")) WHERE _INDEX = 1");
        // Several log rows can share one SCN, so SEQUENCE# narrows the match to the ranked row.
        sql.append(") subQuery2 ON subQuery1.").append(scnColumn).append("  = subQuery2.LAST_SCN");
        sql.append(" AND subQuery1.SEQUENCE# = subQuery2.LAST_SEQUENCE");
        return sql.toString();
    }
}
