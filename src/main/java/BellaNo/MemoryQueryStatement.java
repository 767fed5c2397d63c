/*
 * Runs a statement through the connection's metadata provider. Validation rejects strict use on a
 * connection that lacks feature 128, and buildQuery makes a SELECT cursor from the statement's
 * truncated text and executes it with sql.
 */
package BellaNo;

class MemoryQueryStatement extends QueryStatement
{
    @Override
    protected void validate() throws Exception
    {
        super.validate();

        if (strict && !connection.supports(128))
        {
            throw createError("MemoryQueryStatement", "MEMORYQUERY");
        }
    }

    @Override
    protected DbResultSet buildQuery() throws Exception
    {
        DatabaseMetadataProvider provider = connection.getMetadataProvider(false);

        cursor = provider.createCursor(
                new SqlCommand(
                        new SqlStatement(statement.getTruncate().getStatement(), null, QueryType.SELECT),
                        1
                ));

        return provider.execute(cursor, sql, 0);
    }
}
