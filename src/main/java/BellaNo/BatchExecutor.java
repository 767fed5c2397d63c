/*
 * Copies every row of a result set into a table through one INSERT whose values are parameters @p1
 * to @pN. The INSERT is prepared once as a cursor and run for each row with that row's values
 * bound. When option 1 is set, the table is first dropped and recreated from the result set's
 * columns. A failing row does not stop the loop: only the latest exception is kept in the result,
 * and the count includes failed rows.
 */
package BellaNo;

/**
 * Inserts the rows of a result set into a table, one parameterized INSERT per row.
 */
public class BatchExecutor implements BatchOperation
{
    Connection connection;

    public BatchExecutor(Connection connection)
    {
        this.connection = connection;
    }

    @Override
    public BatchResult executeBatch(DbResultSet rowSet, TableName table, WriteOptions settings) throws Exception
    {
        BatchResult result = new BatchResult();

        if (settings.hasOption(1))
        {
            // drop and recreate the table
            SqlTableUtils.dropTable(connection, table);
            SqlTableUtils.createTable(connection, table, rowSet.getColumns(), null, null, settings);
        }

        DbCursor batchCursor = connection.createCursor(new SqlCommand(SqlStatement.parse(buildBatchSql(table, rowSet.getColumns())), 1));

        int rowCount = 0;
        ExecuteOptions options = new ExecuteOptions();

        while (rowSet.next())
        {
            for (int i = 0; i < rowSet.getColumns().length; i++)
            {
                // Column i binds to @p(i+1), the name buildBatchSql gave its slot, so the third
                // column binds to @p3.
                options.add(new NamedValue("@p" + (i + 1), rowSet.getValue(i, rowSet.getColumns()[i].getDataType())));
            }

            try
            {
                connection.executeCursor(batchCursor, options, 0).close();
            }
            catch (Exception ex)
            {
                result.error = ex;
            }

            rowCount++;
            // Without clearing, the next row would bind its values after this row's values.
            options.clear();
        }

        batchCursor.close();
        result.count = rowCount;
        return result;
    }

    private String buildBatchSql(TableName table, ColumnDescriptor[] columns) throws Exception
    {
        ColumnList columnList = new ColumnList();
        ColumnList<Expression> row = new ColumnList<>();

        for (int i = 0; i < columns.length; i++)
        {
            columnList.add(new ColumnReference(columns[i].getName()));
            // For example, columns A and B give the column list (A, B) and one values row (@p1,
            // @p2).
            row.add(new ColumnReference("@p" + (i + 1)));
        }

        InsertSelectStatement insertStatement = new InsertSelectStatement(null);
        insertStatement.setTable(table);
        insertStatement.setColumns(columnList);
        insertStatement.getValues().getRows().add(new ExpressionList(row));

        return QueryBuilder.getInstance().render(insertStatement);
    }
}
