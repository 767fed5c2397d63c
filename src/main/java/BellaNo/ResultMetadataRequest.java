package BellaNo;

/**
 * TGetResultSetMetadataReq call for one operation.
 */
public class ResultMetadataRequest extends OperationRequest {
    /**
     * Request struct for one operation; slot 0 holds its operation handle.
     */
    public ResultMetadataRequest() {
        super("TGetResultSetMetadataReq");
    }

    public ResultMetadataRequest(TOperationHandle handle) {
        this();
        set(0, handle);
    }
}
