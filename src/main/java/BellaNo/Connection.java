package BellaNo;

/**
 * A connection to a data source that statements are prepared and run on.
 */
interface Connection {
}
