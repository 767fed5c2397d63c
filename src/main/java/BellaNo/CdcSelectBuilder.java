/*
 * Builds an Oracle LogMiner query that reads the inserts, updates and deletes recorded for one
 * table in V$LOGMNR_CONTENTS, then wraps the results in a CdcColumnMapper. An inner subquery turns
 * each change row into the scn, an active flag, a GMT start time, an optional operation letter and
 * one mined value per requested column. The outer query selects these by name. The two flags given
 * at construction decide whether the operation column appears, and both are passed on to the
 * mapper.
 */
package BellaNo;

import java.sql.Types;
import java.util.ArrayList;

/**
 * CdcSelectBuilder
 * 
 */
class CdcSelectBuilder extends BaseQueryBuilder
{
	
	/**
	 * Either flag adds the _cdatasync_operation column at both levels of the query.
	 */
	private boolean includeSequence;
	private boolean withOperation;
	
	/**
	 * 构造方法
	 */
	public CdcSelectBuilder(Context source, boolean includeSequence, boolean withOperation)
	{
		super(source);
		this.includeSequence = includeSequence;
		this.withOperation = withOperation;
	}

	@Override
	public DbResultSet executeQuery(DbCursor statement, ExecuteOptions options) throws Exception
	{
		// The cast requires the base builder to return a QueryBuilderResultSet, which the mapper
		// then wraps so callers read the mapped columns.
		QueryBuilderResultSet baseStatement = (QueryBuilderResultSet) super.executeQuery(statement, options);
		return new CdcColumnMapper(baseStatement,includeSequence,withOperation);
	}

	/**
	 * Get the sql of select
	 */
	@Override
	public String buildSelectSql(String databaseName, String tableName, ArrayList<String> includeColumns, Expression[] predicates, ColumnDescriptor[] columnMetas, boolean useQuotes) throws Exception
	{
		String selectCommand = null;
		
		String dName = databaseName;
		String tName = tableName;
		
		dName = SqlUtils.quote(dName);
		tName = SqlUtils.quote(tName);
		
		// The scn comparison ends in a ? parameter, so the caller binds the starting position;
		// only DML rows are read, and {0} and {1} are filled in just before the text is appended.
		selectCommand = " FROM V$LOGMNR_CONTENTS WHERE SEG_OWNER = '{0}' AND SEG_NAME = '{1}' " + "AND OPERATION IN ('DELETE','INSERT','UPDATE') AND "+scnColumn+" > ?";
		
		StringBuilder sb = new StringBuilder();
		
		// The outer query picks columns from the subquery by name, so the order appended here
		// fixes the column order of the result.
		sb.append("SELECT ").append(scnColumn).append(", ");
		
		// column
		for(int i=0; i< includeColumns.size(); i++)
		{
			sb.append(useQuotes ? SqlUtils.quote(includeColumns.get(i)) : includeColumns.get(i));
			if(i != includeColumns.size() - 1)
				sb.append(", ");
		}
		
		// 扩展列, quoted: Oracle takes no unquoted name that starts with _, and the mapper
		// matches these names in lower case.
		sb.append(" ,").append("\"_cdatasync_active\"").append(", ");
		sb.append("\"_cdatasync_start\"");
		
		if(includeSequence || withOperation)
			sb.append(" ,").append("\"_cdatasync_operation\"");
		
		sb.append(" FROM (");
		
		sb.append("SELECT ").append(scnColumn);
		
		// Deletes map to 0 and inserts or updates to 1, so the flag tells whether the row still
		// exists after the change.
		sb.append(", CASE WHEN OPERATION = 'DELETE' THEN 0 ELSE 1 END AS ").append("\"_cdatasync_active\"").append(", ");
		
		if(includeSequence || withOperation)
			sb.append("CASE OPERATION WHEN 'DELETE' THEN 'D' WHEN 'INSERT' THEN 'I' WHEN 'UPDATE' THEN 'U' END AS ").append("\"_cdatasync_operation\"").append(", ");
		
		sb.append("SEQUENCE#, ");
		// Formatting the commit time to whole seconds and parsing it back drops any fraction, and
		// FROM_TZ then labels the value as GMT.
		sb.append("FROM_TZ(TO_TIMESTAMP(TO_CHAR(COMMIT_TIMESTAMP, 'yyyy-mm-dd\"T\"HH24:MI:SS'), 'yyyy-mm-dd\"T\"HH24:MI:SS'), 'GMT') AS \"_cdatasync_start\"").append(", ");
		
		// TIMESTAMP
		String name;
		String dataTypeName;
		ColumnDescriptor sourceColumn;
		
		for(int i=0; i< includeColumns.size(); i++)
		{
			name = useQuotes ? SqlUtils.quote(includeColumns.get(i)) : includeColumns.get(i);
			sourceColumn = findColumn(columnMetas, includeColumns.get(i));
			// The path joins the quoted database, table and column names with dots, with single
			// quotes doubled; a name such as O'Brien becomes O''Brien inside the literal.
			String minePath = escapeLiteral(dName + "." + tName + "." + name);
			
			dataTypeName = sourceColumn != null ? sourceColumn.getAttribute("SystemDataType") : null;
			
			// Date and time values are parsed from mined text. Kinds 1 and 2 use the timestamp
			// format, 3 the time-zone format and 4 the local time-zone format; other kinds stay text.
			if(sourceColumn !=null && (sourceColumn.getDataType() == Types.TIMESTAMP || sourceColumn.getDataType() == Types.DATE) && toTypeCode(dataTypeName) > 0)
			{
				int t = toTypeCode(dataTypeName);
				if(t == 1 || t == 2)
				{
					// A delete reads its value from the undo data, the row before the change;
					// inserts and updates read the redo data, the row after it.
					sb.append("CASE WHEN OPERATION = 'DELETE' THEN TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
					sb.append("'").append(minePath).append("') ");
					sb.append(", '").append(SqlUtils.Formats.DATETIME_FORMAT).append("')");
					
					sb.append("ELSE TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
					sb.append("'").append(minePath).append("') ");
					sb.append(", '").append(SqlUtils.Formats.DATETIME_FORMAT).append("')");
				}
				else if(t == 3)
				{
					sb.append("CASE WHEN OPERATION = 'DELETE' THEN TO_TIMESTAMP_TZ(DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
					sb.append("'").append(minePath).append("') ");
					sb.append(", '").append(SqlUtils.Formats.TZ_FORMAT).append("')");
					
					sb.append("ELSE TO_TIMESTAMP_TZ(DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
					sb.append("'").append(minePath).append("') ");
					sb.append(", '").append(SqlUtils.Formats.TZ_FORMAT).append("')");
				}
				else if(t == 4)
				{
					sb.append("CASE WHEN OPERATION = 'DELETE' THEN TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
					sb.append("'").append(minePath).append("') ");
					sb.append(", '").append(SqlUtils.Formats.TIMESTAMP_FORMAT).append("')");
					
					sb.append("ELSE TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
					sb.append("'").append(minePath).append("') ");
					sb.append(", '").append(SqlUtils.Formats.TIMESTAMP_FORMAT).append("')");
				}
				sb.append("END AS ").append(name);
			}
			else
			{
				// Columns that are not dates or timestamps, or have no positive kind code, come
				// back as the mined text.
				sb.append("CASE WHEN OPERATION = 'DELETE' THEN DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
				sb.append("'").append(minePath).append("') ");

				sb.append("ELSE DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
				sb.append("'").append(minePath).append("') ");
				
				sb.append("END AS ").append(name);
			}
			
			if(i != includeColumns.size() - 1)
				sb.append(", ");
		}
		
		// the filter uses the unquoted owner and table names
		selectCommand = Strings.format(selectCommand, new String[]{escapeLiteral(databaseName), escapeLiteral(tableName)});
		
		sb.append(selectCommand);
		sb.append(")");
		return sb.toString();

	}
	
	private static String escapeLiteral(String value)
	{
		// Null stays null; each single quote is doubled so the value can sit inside an SQL string
		// literal.
		return value == null ? null : value.replace("'", "''");
	}
	
}
