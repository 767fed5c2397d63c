/*
 * Describes an operation handle as a three-field NestedStruct whose id, operation type and
 * result-set flag are all declared required.
 */
package BellaNo;

/**
 * Handle of a running or finished operation.
 */
public class TOperationHandle extends NestedStruct {
    public TOperationHandle() {
        super("TOperationHandle",
                new Field(1, "operationId", Kind.struct(HandleIdentifier::new), true),
                new Field(2, "operationType", Kind.I32, true),
                new Field(3, "hasResultSet", Kind.BOOL, true));
    }

    public boolean hasResultSet() {
        return Boolean.TRUE.equals(get(2));
    }
}
