/*
 * Adapts the shared dialect base to the target database: it turns on temp-table support, supplies
 * the type mappings used for column definitions, and always loads one fixed driver class. Bulk
 * writes go through a global temporary table. createTempTable copies the source table's columns
 * into it, and mergeTempTable reads the temp table's columns back and hands them to mergeRows,
 * which builds and runs one MERGE into the destination. Column type changes go through the inner
 * ColumnTypeChanger, which issues an ALTER TABLE for one column at a time. Failures while creating
 * the temp table and while merging are rewrapped through ExceptionFactory with the table names in
 * the message.
 */
package BellaNo;

import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

public class TeradataDialect 
        extends BaseDialect
{
    public TeradataDialect(ConnectionInfo connInfo)
    {
        super(connInfo);
    }
    
    /**
     * Keeps every option the base class reports and only switches temp-table support on.
     */
    @Override public ConnectionOptions getOptions()
    {
        ConnectionOptions options = super.getOptions();
        options.supportsTempTables = true;
        return options;
    }
    
    @Override protected SqlBuilder createSqlBuilder()
    {
        return new SqlBuilder(
                this, false, true);
    }
    
    /**
     * Builds the temp table's name from the template's catalog, schema and name, each passed
     * through normalizeName. It optionally drops a table of that name, then creates the table with
     * the source table's columns and returns the normalized name. The source table itself is used
     * as given, not normalized. Any failure after the optional drop, including a missing name or
     * an empty column list, is rethrown through ExceptionFactory with the temp table's qualified
     * name.
     */
    @Override public TableName createTempTable(
            TableName sourceTable,
            TableName nameTemplate,
            boolean reset,
            WriteOptions settings) throws Exception
    {
        // normalize the parts of the temp table name.
        String tableName = normalizeName(nameTemplate.getName());
        TableName tempTable = 
            (TableName.builder(normalizeName(nameTemplate.getCatalog()), 
                    normalizeName(nameTemplate.getSchema()), tableName)).build();
        
        // reset or drop the temp table that has the same name.
        if (reset)
        {
            // The drop runs before the source-table check below, so with reset set, an existing
            // table of this name is dropped even when the call then fails for a missing source
            // name.
            String query = StringHelper.format("DROP TABLE {0} ALL", tempTable.getQualifiedName());
            SqlStatement statement = 
                    new SqlStatement(query, null, QueryType.UNKNOWN);
            // try to drop the existing table; a failure is only logged.
            try
            {
                executeCommand(new SqlCommand(statement, 1), null, 
                        0);
            }
            catch (Exception ex)
            {
                log(2, "Unable to drop the temp table[{0}], error: {1}", 
                        new Object[] { tempTable.getQualifiedName(), StringHelper.getMessage(ex) });
            }
        }
        
        try
        {
            // A null or empty name on either side throws here, and the catch below turns that into
            // the wrapped exception.
            if ((sourceTable == null) || StringHelper.isNullOrEmpty(sourceTable.getName()) 
                    || (tempTable == null) || StringHelper.isNullOrEmpty(tempTable.getName()))
            {
                throw new Exception(
                        "Lack of the original table name or temp table name.");
            }
            
            // get the column information.
            ColumnDescriptor[] queryColumns = getColumns(
                    sourceTable.getCatalog(), sourceTable.getSchema(), sourceTable.getName(), null);
            // Both a null result and a zero-length array are rejected here, because a table with
            // no reported columns cannot be copied.
            if ((queryColumns == null) || (queryColumns.length < 1))
            {
                throw new Exception("Lack of the column information.");
            }
            
            // The new table takes the source table's columns, as a global temporary table whose
            // rows are kept over commits.
            ColumnList<ColumnDefinition> columns = new ColumnList<ColumnDefinition>();
            for (ColumnDescriptor column : queryColumns)
            {
                columns.add(ColumnDefinitionFactory.fromColumn(column));
            }
            CreateTableStatement create = new CreateTableStatement(null);
            create.setTable(tempTable);
            create.setColumns(columns);
            // Because of the ^ anchor, the rewrite only takes effect when the rendered text starts
            // exactly with CREATE TABLE, e.g. CREATE TABLE x (...) becomes CREATE GLOBAL TEMPORARY
            // TABLE x (...) ON COMMIT PRESERVE ROWS; the suffix is appended in every case.
            String ddl = QueryBuilder.create().render(create).replaceFirst("^CREATE TABLE", "CREATE GLOBAL TEMPORARY TABLE")
                    + " ON COMMIT PRESERVE ROWS";
            executeCommand(new SqlCommand(new SqlStatement(ddl, create, QueryType.CREATE), 1), null, 0);
            
            return tempTable;
        }
        catch (Exception ex)
        {
            // Falls back to an empty name so the error message can still be formatted without a
            // table.
            String tempTableName = tempTable == null ? "" : tempTable.getQualifiedName();
            
            throw ExceptionFactory.create(
                    getErrorSource(), 
                    ("Failed to create the temp table '{0}'. Error message: [{1}]."), 
                    new Object[] { tempTableName, StringHelper.getMessage(ex) });
        }
    }
    
    /**
     * Copies the temp table's rows into the destination with one MERGE. The destination's catalog,
     * schema and name are normalized, while the temp table is read as given. Every failure
     * surfaces as an ExceptionFactory exception with the same message format, and when either name
     * is missing, UNKNOWN stands in for both.
     */
    @Override public void mergeTempTable(
            TableName tempTable, 
            TableName qualifiedTble, 
            WriteOptions options) throws Exception
    {
        if ((tempTable == null) || StringHelper.isNullOrEmpty(tempTable.getName()) 
                || (qualifiedTble == null) || StringHelper.isNullOrEmpty(qualifiedTble.getName()) )
        {
            throw ExceptionFactory.create(
                    getErrorSource(), 
                    ("Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}]."), 
                    new Object[] { 
                        "UNKNOWN", 
                        "UNKNOWN", 
                        "Both the source table name and the temp table name are required." });
        }
        
        // generate the merge SQL statement.
        ColumnDescriptor[] columns = null;
        Exception error = null;
        
        String destTable = normalizeName(qualifiedTble.getName());
        TableName destTble = (TableName.builder(
                normalizeName(qualifiedTble.getCatalog()),
                normalizeName(qualifiedTble.getSchema()),
                destTable )).build();
        
        try
        {
            // Columns come from the temp table, not from the destination, so a destination column
            // that the temp table lacks is left out of the MERGE entirely.
            columns = getColumns(
                tempTable.getCatalog(), tempTable.getSchema(), tempTable.getName(), null);
        }
        catch (Exception ex)
        {
            // The error is kept rather than rethrown so that the finally block can build a single
            // message that includes it.
            error = ex;
        }
        finally
        {
            // Running the check in finally covers both a failed lookup and a lookup that returned
            // nothing; when columns were found, no exception is raised and execution goes on to
            // the merge. The message uses the lookup error's text if there was one, otherwise the
            // fixed schema message.
            if ((columns == null) || (columns.length == 0))
            {
                throw ExceptionFactory.create(
                        getErrorSource(), 
                        ("Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}]."), 
                        new Object[] { 
                            tempTable.getQualifiedName(), 
                            quoteTableName(destTble ), 
                            error != null ? StringHelper.getMessage(error) 
                                : "Failed to retrieve the source table schema" });
            }
        }
        
        try
        {
            // Passes this dialect as the execution context, so quoting and execution both go
            // through this dialect's own methods.
            mergeRows(
                this, tempTable, columns, destTble, options);
        }
        catch (Exception ex)
        {
            // The temp table appears by its qualified name, while the destination goes through
            // quoteTableName, so the two names in the message can differ in form.
            throw ExceptionFactory.create(
                    getErrorSource(), 
                    ("Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}]."), 
                    new Object[] { 
                        tempTable.getQualifiedName(), quoteTableName(destTble), StringHelper.getMessage(ex) });
        }
    }
    
    /**
     * A custom context, when present, takes over completely and the adapter is not consulted.
     * Otherwise the statement is wrapped so the adapter can preprocess it in place, and the SQL is
     * rendered from sql.getStatement(), which is the statement after any preprocessing.
     */
    @Override public String toSql(BaseStatement statement) throws Exception
    {
        Context queryContext = getCustomContext();
        if (queryContext != null)
        {
            // A custom context produces the SQL itself.
            return queryContext.toSql(statement);
        }
        
        SqlStatement sql = new SqlStatement(statement);
        
        // Dialect adapter serves preprocessing.
        if (adapter != null)
        {
            adapter.preprocess(sql);
        }
        
        return QueryBuilder.withVisitor(new SqlVisitor()).build(sql.getStatement());
    }
    
    /**
     * True only for a non-empty provider that equals the driver class name below, ignoring case;
     * null and empty both return false before any comparison.
     */
    public static boolean isTeradataDriver(String provider)
    {
        if (StringHelper.isNullOrEmpty(provider))
        {
            return false;
        }
        return StringHelper.equalsIgnoreCase(provider, 
            "cdata.jdbc.teradata.TeradataDriver");
    }
    
    @Override protected DriverLoader loadDriver(
            String providerName, String connectionUrl, HashMap<String, String> props) throws Exception
    {
        // All three parameters are ignored: every provider name, URL and property set loads the
        // same driver class.
        return DriverLoader.forDriverClass("cdata.jdbc.teradata.TeradataDriver");
    }
    
    @Override protected BatchOperation createColumnModifier()
    {
        // Each call builds a new changer bound to this dialect and to the connection holder taken
        // from connectionInfo.
        return new ColumnTypeChanger(this, connectionInfo.getHolder());
    }
    
    /**
     * Returns the fixed list of type mappings, built fresh on each call. Some type codes appear
     * more than once: Types.VARCHAR maps to VARCHAR (maxSize 32000) and to CLOB (maxSize
     * Integer.MAX_VALUE), and Types.CHAR likewise maps to CHAR and a second CLOB entry. Entries
     * that share a code therefore differ by their size limit and create format.
     */
    @Override protected Vector getTypeInfo() throws SQLException
    {
        Vector typeInfoVector = new Vector();
        
        SqlTypeInfo typeInfo = new SqlTypeInfo();
        
        typeInfo.typeName = "VARCHAR";
        typeInfo.dataType = Types.VARCHAR;
        typeInfo.maxSize = 32000;
        typeInfo.createFormat = "VARCHAR";
        typeInfo.createParams = "length";
        typeInfo.genericTypeName = "VARCHAR";
        typeInfo.fixedSize = false;
        typeInfo.sizeOptional = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        // The uuid alias is attached to both the VARCHAR entry and the CHAR entry.
        typeInfo.aliases = new String[]{"uuid"};
        typeInfoVector.add(typeInfo);
        
        typeInfo = new SqlTypeInfo();
        typeInfo.typeName = "CLOB";
        typeInfo.dataType = Types.VARCHAR;
        typeInfo.maxSize = Integer.MAX_VALUE;
        typeInfo.createFormat = "CLOB({0})";
        typeInfo.createParams = "length";
        typeInfo.genericTypeName = "VARCHAR";
        typeInfo.fixedSize = false;
        typeInfo.sizeOptional = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        typeInfoVector.add(typeInfo);
        
        typeInfo = new SqlTypeInfo();
        typeInfo.typeName = "CHAR";
        typeInfo.dataType = Types.CHAR;
        typeInfo.maxSize = 32000;
        typeInfo.createFormat = "CHAR";
        typeInfo.createParams = "length";
        typeInfo.genericTypeName = "CHAR";
        typeInfo.fixedSize = false;
        typeInfo.sizeOptional = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        typeInfo.aliases = new String[]{"uuid"};
        typeInfoVector.add(typeInfo);
        
        typeInfo = new SqlTypeInfo();
        typeInfo.typeName = "CLOB";
        // This second CLOB entry carries Types.CHAR as its code, with Types.VARCHAR as the
        // alternate, while the first CLOB entry carries Types.VARCHAR alone.
        typeInfo.alternateDataType = Types.VARCHAR;
        typeInfo.dataType = Types.CHAR;
        typeInfo.maxSize = Integer.MAX_VALUE;
        typeInfo.createFormat = "CLOB({0})";
        typeInfo.createParams = "length";
        typeInfo.genericTypeName = "CHAR";
        typeInfo.fixedSize = false;
        typeInfo.sizeOptional = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        typeInfoVector.add(typeInfo);
        
        typeInfo = new SqlTypeInfo();
        typeInfo.typeName = "BYTEINT";
        // Types.BOOLEAN maps to BYTEINT, a fixed-size column with maxSize 1 that is created
        // without parameters.
        typeInfo.dataType = Types.BOOLEAN;
        typeInfo.maxSize = 1;
        typeInfo.createFormat = "BYTEINT";
        typeInfo.createParams = null;
        typeInfo.genericTypeName = "BYTEINT";
        typeInfo.fixedSize = true;
        typeInfo.sizeOptional = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        typeInfoVector.add(typeInfo);
        
        typeInfo = new SqlTypeInfo();
        typeInfo.typeName = "BYTE";
        typeInfo.dataType = Types.BINARY;
        // BYTE and VARBYTE share the 64000 limit and both take a length in {0}; they differ in
        // code and generic name, BINARY versus VARBINARY.
        typeInfo.maxSize = 64000;
        typeInfo.createFormat = "BYTE({0})";
        typeInfo.createParams = "length";
        typeInfo.genericTypeName = "BINARY";
        typeInfo.fixedSize = false;
        typeInfo.sizeOptional = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        typeInfoVector.add(typeInfo);
        
        typeInfo = new SqlTypeInfo();
        typeInfo.typeName = "VARBYTE";
        typeInfo.dataType = Types.VARBINARY;
        typeInfo.maxSize = 64000;
        typeInfo.createFormat = "VARBYTE({0})";
        typeInfo.createParams = "length";
        typeInfo.genericTypeName = "VARBINARY";
        typeInfo.fixedSize = false;
        typeInfo.sizeOptional = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        typeInfoVector.add(typeInfo);
        
        typeInfo = new SqlTypeInfo();
        typeInfo.typeName = "BIGINT";
        typeInfo.dataType = Types.BIGINT;
        typeInfo.maxSize = 19;
        typeInfo.createFormat = "BIGINT";
        typeInfo.createParams = null;
        typeInfo.genericTypeName = "BIGINT";
        typeInfo.fixedSize = true;
        typeInfo.sizeOptional = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        typeInfoVector.add(typeInfo);
        
        typeInfo = new SqlTypeInfo();
        typeInfo.typeName = "INTEGER";
        typeInfo.dataType = Types.INTEGER;
        typeInfo.maxSize = 0;
        typeInfo.createFormat = "INTEGER";
        typeInfo.createParams = null;
        typeInfo.genericTypeName = "INTEGER";
        typeInfo.fixedSize = true;
        typeInfo.sizeOptional = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        typeInfoVector.add(typeInfo);
        
        typeInfo = new SqlTypeInfo();
        typeInfo.typeName = "SMALLINT";
        typeInfo.dataType = Types.SMALLINT;
        typeInfo.maxSize = 5;
        typeInfo.createFormat = "SMALLINT";
        typeInfo.createParams = null;
        typeInfo.genericTypeName = "SMALLINT";
        typeInfo.fixedSize = true;
        typeInfo.sizeOptional = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        typeInfoVector.add(typeInfo);
        
        typeInfo = new SqlTypeInfo();
        typeInfo.typeName = "FLOAT";
        typeInfo.dataType = Types.FLOAT;
        typeInfo.maxSize = 24;
        typeInfo.createFormat = "FLOAT";
        typeInfo.createParams = null;
        typeInfo.genericTypeName = "FLOAT";
        typeInfo.fixedSize = true;
        typeInfo.sizeOptional = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        // Three alias names all point at this single FLOAT entry.
        typeInfo.aliases = new String[]{"float", "double", "real"};
        typeInfoVector.add(typeInfo);
        
        typeInfo = new SqlTypeInfo();
        typeInfo.typeName = "DECIMAL";
        typeInfo.dataType = Types.DECIMAL;
        typeInfo.maxSize = 38;
        typeInfo.createFormat = "DECIMAL({0},{1})";
        typeInfo.createParams = "precision, scale";
        typeInfo.genericTypeName = "DECIMAL";
        typeInfo.fixedSize = true;
        // DECIMAL is the only entry with sizeOptional false and the only one with defaults, 38 and
        // 0, for its two placeholders; createParams lists precision and then scale.
        typeInfo.sizeOptional = false;
        typeInfo.defaultPrecision = "38";
        typeInfo.defaultScale = "0";
        typeInfoVector.add(typeInfo);
        
        typeInfo = new SqlTypeInfo();
        typeInfo.typeName = "DATE";
        typeInfo.dataType = Types.DATE;
        typeInfo.maxSize = 3;
        typeInfo.createFormat = "DATE";
        typeInfo.createParams = null;
        typeInfo.genericTypeName = "DATE";
        typeInfo.fixedSize = true;
        typeInfo.sizeOptional = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        typeInfoVector.add(typeInfo);
        
        typeInfo = new SqlTypeInfo();
        typeInfo.typeName = "TIME";
        typeInfo.dataType = Types.TIME;
        typeInfo.maxSize = 5;
        typeInfo.createFormat = "TIME";
        typeInfo.createParams = null;
        typeInfo.genericTypeName = "TIME";
        typeInfo.fixedSize = true;
        typeInfo.sizeOptional = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        typeInfoVector.add(typeInfo);
        
        typeInfo = new SqlTypeInfo();
        typeInfo.typeName = "TIMESTAMP";
        typeInfo.dataType = Types.TIMESTAMP;
        typeInfo.maxSize = 8;
        typeInfo.createFormat = "TIMESTAMP";
        typeInfo.createParams = null;
        typeInfo.genericTypeName = "TIMESTAMP";
        typeInfo.fixedSize = true;
        typeInfo.sizeOptional = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        typeInfoVector.add(typeInfo);
        
        // columns reported with type code 66647 are handled as VARCHAR
        typeInfo = new SqlTypeInfo();
        typeInfo.typeName = "VARCHAR";
        // Context.UUID_TYPE maps to a VARCHAR column with maxSize 16, much smaller than the 32000
        // of the Types.VARCHAR entry.
        typeInfo.dataType = Context.UUID_TYPE;
        typeInfo.maxSize = 16; 
        typeInfo.createFormat = "VARCHAR";
        typeInfo.createParams = "length";
        typeInfo.genericTypeName = "VARCHAR";
        typeInfo.fixedSize = false;
        typeInfo.sizeOptional = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        typeInfoVector.add(typeInfo);
        
        return typeInfoVector;
    }
    
    /**
     * As an inner (non-static) class, each instance is tied to its enclosing dialect. It changes
     * one column per call by building an ALTER TABLE and running it through the inherited context
     * field.
     */
    class ColumnTypeChanger 
            extends ColumnAlterer
    {
        public ColumnTypeChanger(Context parent, ConnectionHolder conn)
        {
            super(parent, conn, 1);
        }
        
        /**
         * Rejects a null table or a null mapping before anything is built. The new definition is
         * derived from newMapping and then adjusted by type, so character sizes are scaled and
         * decimal precision and scale never shrink.
         */
        @Override protected void alterColumn(TableName table, 
                ColumnDescriptor oldMapping, ColumnDescriptor newMapping, int multiplierBytes) 
                throws Exception
        {
            if ((table == null) || (oldMapping == null) 
                    || (newMapping == null))
            {
                throw new Exception(
                        "Lack of the table name or the column information "
                        + "for changing column data type or column size or scale.");
            }

            // to alter the data type, column name, size, scale.
            AlterTableStatement alterTableStmt = null;
            ColumnList columnList = new ColumnList();
            ColumnDefinition  definition
                    = ColumnDefinitionFactory.fromColumn(newMapping);
            
            // The definition keeps the existing column's name, so the ALTER targets the current
            // column even when newMapping carries a different name.
            definition.name = oldMapping.getName();
            
            if (newMapping.getDataType() == Types.VARCHAR 
                    || newMapping.getDataType() == Types.CHAR) 
            {
                // Character sizes are scaled by multiplierBytes and stored as text, e.g. a column
                // size of 50 with a multiplier of 2 gives "100".
                definition.size = "" + (newMapping.getColumnSize() * multiplierBytes);
            }
            else if (newMapping.getDataType() == Types.DECIMAL) 
            {
                // Precision and scale are each raised to the old value only when the old one is
                // larger. For example, going from DECIMAL(10,2) to DECIMAL(8,4) sets size to "10"
                // and leaves the scale as built from newMapping.
                if (oldMapping.getPrecision() > newMapping.getPrecision()) 
                {
                    definition.size = "" + oldMapping.getPrecision();
                }
                
                if (oldMapping.getScale() > newMapping.getScale()) 
                {
                    definition.scale = "" + oldMapping.getScale();
                }
            }
            
            columnList.add(definition);
            
            ColumnChangeClause column = new 
                    ColumnChangeClause(columnList, false, false);
            
            alterTableStmt = new AlterTableStatement(false, column);
            
            alterTableStmt.setTable(table);
            
            // construct the alter statement.
            QueryBuilder queryBuilder = QueryBuilder.create();
            queryBuilder.add(alterTableStmt);
            
            // The builder's text is parsed back into a SqlStatement so it can be wrapped in a
            // SqlCommand, and the command's text is what gets traced at level 4.
            SqlStatement sql = SqlStatement.parse(queryBuilder.getSql());
            
            SqlCommand cmd = new SqlCommand(sql, 1);
            String sqlText = cmd.getText();
            trace(logger, 
                    4, 
                    sqlText, null);
            
            // execute the SQL statement.
            DbCursor cursor = null;
            DbResultSet result = null;
            
            try
            {
                // Runs the ALTER through the inherited context; any result set it returns is never
                // read.
                cursor = context.createCursor(cmd);
                result = context.executeCursor(cursor, new ExecutionOptions(), 0); 
            }
            finally
            {
                // Cleanup closes the result before the cursor and swallows close errors, so a
                // close failure cannot replace an exception thrown during execution.
                if (result != null)
                {
                    try
                    {
                        result.close();
                    }
                    catch (Exception ex)
                    {
                        // ignore.
                    }
                }
                
                if (cursor != null)
                {
                    try
                    {
                        cursor.close();
                    }
                    catch (Exception ex)
                    {
                        // ignore.
                    }
                }
            }
        }
    }
    
    /**
     * Builds one MERGE statement from the column list and runs it. Key columns, as decided by
     * SqlTableUtils.isKeyColumn with the write options, form the ON condition, the other columns
     * form the UPDATE SET list, and every column goes into INSERT and VALUES. Example with key id
     * and columns name and qty (quoting aside): MERGE INTO dest AS D USING  src AS S ON
     * (D.id=S.id) WHEN MATCHED THEN UPDATE SET name=S.name, qty=S.qty WHEN NOT MATCHED THEN INSERT
     * (id, name, qty) VALUES (S.id, S.name, S.qty);
     */
    private void mergeRows(
            Context executionContext, 
            TableName sourceTable, 
            ColumnDescriptor[] columns, 
            TableName destinationTable, 
            WriteOptions settings) throws Exception
    {
        final String SOURCE = "S";
        String source = executionContext.quoteTableName(sourceTable);

        final String DESTINATION = "D";
        String destination = executionContext.quoteTableName(destinationTable);
        StringBuilder primaryKeyHolder = new StringBuilder();
        StringBuilder secondaryKeyHolder = new StringBuilder();
        StringBuilder updateHolder = new StringBuilder();
        StringBuilder insertHolder = new StringBuilder();
        StringBuilder valuesHolder = new StringBuilder();
        
        for (ColumnDescriptor column : columns)
        {
            // Each name is quoted once and reused, so the join, update, insert and value lists all
            // use the same quoted form.
            String columnName = executionContext.quoteIdentifier(column.getName());
            
            // check for key column
            if (SqlTableUtils.isKeyColumn(column, settings))
            {
                // add the join condition:
                if (primaryKeyHolder.length() > 0)
                {
                    primaryKeyHolder.append(" AND ");
                }
                primaryKeyHolder.append(DESTINATION).append(".").append(columnName);
                primaryKeyHolder.append("=");
                primaryKeyHolder.append(SOURCE).append(".").append(columnName);
            }
            else
            {
                // add the join condition:
                if (secondaryKeyHolder.length() > 0)
                {
                    // Equality on non-key columns is collected for every non-key column, but it
                    // only becomes the ON condition when there is no key column at all.
                    secondaryKeyHolder.append(" AND ");
                }
                secondaryKeyHolder.append(DESTINATION).append(".").append(columnName);
                secondaryKeyHolder.append("=");
                secondaryKeyHolder.append(SOURCE).append(".").append(columnName);
                
                // add the update clause:
                if (updateHolder.length() > 0)
                {
                    updateHolder.append(", ");
                }
                // SET targets stay unqualified, while their values take the S alias.
                updateHolder.append(columnName);
                updateHolder.append("=");
                updateHolder.append(SOURCE).append(".").append(columnName);
            }
            
            // add the insert clause:
            if (insertHolder.length() > 0)
            {
                insertHolder.append(", ");
            }
            insertHolder.append(columnName);
            // add the value clause:
            if (valuesHolder.length() > 0)
            {
                valuesHolder.append(", ");
            }
            valuesHolder.append(SOURCE).append(".").append(columnName);
        }
        
        // construct merge statement
        StringBuilder statementHolder = new StringBuilder();
        statementHolder.append("MERGE INTO ").append(destination);
        statementHolder.append(" AS ").append(DESTINATION);
        
        statementHolder.append(" USING ")
                .append(" ").append(source).append(" AS ").append(SOURCE);
        statementHolder.append(" ON (");
        // With no key column, rows match only when they are equal in every non-key column, so a
        // matched row is rewritten with the values it already has and any difference leads to an
        // insert instead.
        if (primaryKeyHolder.length() > 0)
        {
            statementHolder.append(primaryKeyHolder);
        }
        else
        {
            statementHolder.append(secondaryKeyHolder);
        }
        statementHolder.append(")");
        
        // When every column is a key, there is nothing to set, so the WHEN MATCHED branch is left
        // out and the statement only inserts rows that do not match.
        if (updateHolder.length() > 0)
        {
            statementHolder.append(" WHEN MATCHED THEN UPDATE SET ")
                    .append(updateHolder);
        }
        
        statementHolder.append(" WHEN NOT MATCHED THEN");
        statementHolder.append(" INSERT (");
        statementHolder.append(insertHolder);
        statementHolder.append(")").append(" VALUES (").append(valuesHolder);
        statementHolder.append(");");
        
        String sqlText = statementHolder.toString();
        
        SqlCommand command = new SqlCommand(SqlStatement.parse(sqlText), 1);
        
        DbCursor cursor = null;
        DbResultSet result = null;
        
        try
        {
            // execute command:
            cursor = executionContext.createCursor(command);
            result = executionContext.executeCursor(cursor, new ExecutionOptions(), 0);
        }
        finally
        {
            // Same cleanup as in ColumnTypeChanger: the result is closed first, then the cursor,
            // with close errors swallowed.
            if (result != null)
            {
                try
                {
                    result.close();
                }
                catch (Exception ex)
                {
                    // ignore.
                }
            }

            if (cursor != null)
            {
                try
                {
                    cursor.close();
                }
                catch (Exception ex)
                {
                    // ignore.
                }
            }
        }
    }
}
