package BellaNo;

/**
 * The kind of a literal value in a SQL expression.
 */
public enum SqlType {
    NULL, STRING, NUMBER, BOOLEAN, DATE, TIME, DATETIME, BINARY
}
