package BellaNo;

/**
 * Rewrites a statement for a data source before it is rendered as SQL.
 */
interface StatementAdapter {
    void preprocess(SqlStatement statement) throws Exception;
}
