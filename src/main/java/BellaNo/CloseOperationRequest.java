/*
 * Builds a TCloseOperationReq; the handle constructor stores the operation handle as the request's
 * field at index 0.
 */
package BellaNo;

/**
 * TCloseOperationReq call for one operation.
 */
public class CloseOperationRequest extends OperationRequest {
    public CloseOperationRequest() {
        super("TCloseOperationReq");
    }

    public CloseOperationRequest(TOperationHandle handle) {
        this();
        set(0, handle);
    }
}
