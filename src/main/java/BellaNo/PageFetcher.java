package BellaNo;

/**
 * Fetches the pages of an operation's rows with FetchResults, pageSize rows at a time, until the
 * server says no more rows follow. Pages are fetched one at a time on the caller's thread; a
 * failed fetch is thrown to the caller and also kept for getError.
 */
public class PageFetcher {
    private final int pageSize;
    private final ConnectionHolder connection;
    private boolean done;
    private Exception error;

    public PageFetcher(int pageSize, int inParallel, DriverQueryContext settings, ConnectionHolder connection) {
        this.pageSize = pageSize > 0 ? pageSize : 10000;
        this.connection = connection;
    }

    public void startFetching(TOperationHandle handle) {
        done = handle == null;
    }

    /** The next page; null once the rows are used up. */
    public ResultPage nextPage(TOperationHandle handle) throws Exception {
        if (done) {
            return null;
        }
        HiveConnectionHandle session = (HiveConnectionHandle) connection;
        try {
            FetchResults resp;
            synchronized (session.getLock()) {
                resp = session.client.fetchResults(new FetchResultsRequest(handle, FetchOrientation.FETCH_NEXT, pageSize));
            }
            StatusStruct status = resp.getStatus();
            if (status.getStatusCode() != StatusCode.SUCCESS_STATUS && status.getStatusCode() != StatusCode.SUCCESS_WITH_INFO_STATUS) {
                throw new ColumnException("[FetchResults]", Strings.valueOrDefault(status.getErrorMessage(), "Fetching rows failed."));
            }
            done = !resp.hasMoreRows();
            return resp.getResults();
        } catch (Exception e) {
            error = e;
            done = true;
            throw e;
        }
    }

    public Exception getError() {
        return error;
    }

    /** Closes the operation on the server. */
    public void close(TOperationHandle handle) throws Exception {
        done = true;
        HiveConnectionHandle session = (HiveConnectionHandle) connection;
        synchronized (session.getLock()) {
            session.client.closeOperation(new CloseOperationRequest(handle));
        }
    }
}
