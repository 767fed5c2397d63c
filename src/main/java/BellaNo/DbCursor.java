package BellaNo;

/** A prepared command at a data source, before its results are opened. */
interface DbCursor {
    void close() throws Exception;

    /** The command this cursor runs; null when it was not made from one. */
    default SqlCommand getCommand() {
        return null;
    }

    /** Whether the command's text goes to the source without being rewritten. */
    default boolean isPassthrough() {
        return false;
    }
}
