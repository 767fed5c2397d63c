package BellaNo;

/**
 * The outcome of writing rows to a table: how many rows were written and the last error, if any.
 */
public class QueryResult {
    public int count;
    public Exception error;
}
