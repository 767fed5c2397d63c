/*
 * Declares the reply's fields for NestedStruct, whose get and set address fields by their position
 * in the constructor's list, not by field id. Position 4, for example, holds errorMessage, which
 * has id 5.
 */
package BellaNo;

/**
 * Reply of GetOperationStatus: call status, operation state and, for a failed operation, the
 * server's error message.
 */
public class OperationStatus extends NestedStruct {
    /** The server's error text of a failed operation, as read. */
    public String errorDetails;

    public OperationStatus() {
        super("TGetOperationStatusResp",
                new Field(1, "status", Kind.struct(StatusStruct::new), true),
                new Field(2, "operationState", Kind.I32, false),
                new Field(3, "sqlState", Kind.STRING, false),
                new Field(4, "errorCode", Kind.I32, false),
                new Field(5, "errorMessage", Kind.STRING, false),
                new Field(9, "hasResultSet", Kind.BOOL, false),
                new Field(1281, "numModifiedRows", Kind.I64, false));
    }

    public OperationStatus(StatusStruct status, OperationState state, String errorMessage) {
        this();
        set(0, status);
        set(1, state.getValue());
        set(4, errorMessage);
    }

    @Override
    public void read(TProtocol prot) throws QueryException {
        super.read(prot);
        // errorDetails is refreshed after every read, so it matches the errorMessage just decoded.
        errorDetails = getErrorMessage();
    }

    public StatusStruct getStatus() {
        return (StatusStruct) get(0);
    }

    public OperationState getOperationState() {
        // A missing state returns null instead of failing when the Integer is unboxed.
        return get(1) == null ? null : OperationState.findByValue((Integer) get(1));
    }

    public String getErrorMessage() {
        return (String) get(4);
    }
}
