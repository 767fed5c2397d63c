package BellaNo;

/**
 * Rows of a query result.
 */
interface DbResultSet {
}
