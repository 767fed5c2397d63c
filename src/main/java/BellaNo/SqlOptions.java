package BellaNo;

/**
 * Rendering options of a SqlBuilder; the defaults render Spark SQL.
 */
public class SqlOptions {
}
