package BellaNo;

/**
 * Turns a column value into the form a destination column takes.
 */
interface ValueCaster {

    Object cast(Object value, ColumnDescriptor2 column) throws Exception;
}
