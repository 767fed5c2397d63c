package BellaNo;

/**
 * Turns a column value into the form a destination column takes.
 */
interface ValueCaster {

    Object cast(Object value, WriteOptions column) throws Exception;
}
