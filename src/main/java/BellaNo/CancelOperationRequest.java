/*
 * Builds a TCancelOperationReq; the handle constructor stores the operation handle as the
 * request's field at index 0.
 */
package BellaNo;

/**
 * TCancelOperationReq call for one operation.
 */
public class CancelOperationRequest extends OperationRequest {
    public CancelOperationRequest() {
        super("TCancelOperationReq");
    }

    public CancelOperationRequest(TOperationHandle handle) {
        this();
        set(0, handle);
    }
}
