package BellaNo;

/** The outcome of a batch operation on a table. */
public class BatchResult extends QueryResult {
}
