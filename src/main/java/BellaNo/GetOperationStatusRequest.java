/*
 * Creates a TGetOperationStatusReq request; given a handle, it stores that TOperationHandle at
 * index 0 via set.
 */
package BellaNo;

/**
 * TGetOperationStatusReq call for one operation.
 */
public class GetOperationStatusRequest extends OperationRequest {
    public GetOperationStatusRequest() {
        super("TGetOperationStatusReq");
    }

    public GetOperationStatusRequest(TOperationHandle handle) {
        this();
        set(0, handle);
    }
}
