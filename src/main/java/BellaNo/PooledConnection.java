package BellaNo;

/**
 * Connection properties of a pooled connection: the pool's key and the query context shared by
 * the pool's connections.
 */
public class PooledConnection extends ConnectionInfo {
    private final String poolKey;
    private final QueryContext queryContext;

    public PooledConnection(String poolKey, QueryContext queryContext) {
        this.poolKey = poolKey;
        this.queryContext = queryContext;
    }

    public String getPoolKey() {
        return poolKey;
    }

    public QueryContext getQueryContext() {
        return queryContext;
    }
}
