package BellaNo;

/**
 * FetchResults call: the operation, where to read from and at most how many rows.
 */
public class FetchResultsRequest extends OperationRequest {
    public FetchResultsRequest() {
        super("TFetchResultsReq",
                new Field(2, "orientation", Kind.I32, true),
                new Field(3, "maxRows", Kind.I64, true));
    }

    public FetchResultsRequest(TOperationHandle handle, FetchOrientation orientation, long maxRows) {
        this();
        set(0, handle);
        set(1, orientation.getValue());
        set(2, maxRows);
    }

    public long getMaxRows() {
        return (Long) get(2);
    }
}
