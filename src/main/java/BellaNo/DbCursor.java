package BellaNo;

/** A prepared command at a data source, before its results are opened. */
interface DbCursor {
    void close() throws Exception;
}
