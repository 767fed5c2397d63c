package BellaNo;

import java.util.List;

/** Rows of a paged data source, one page at a time. */
public interface PageSource {
    void reset() throws Exception;

    boolean hasMore() throws Exception;

    /** The token that asks the source for the next page. */
    String nextToken() throws Exception;

    /** Fetches the next page and returns its rows. */
    List<ConnectionProperties> fetchRows() throws Exception;

    /** The rows of the page fetched last. */
    List<ConnectionProperties> getRows() throws Exception;

    ColumnMeta getMetadata() throws Exception;

    Exception getLastError();
}
