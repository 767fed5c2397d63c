/*
 * Base for requests keyed by an operation handle: the handle field is put first, so it is always
 * slot 0, where getOperationHandle reads it.
 */
package BellaNo;

/**
 * A call that names one operation by its handle (field 1).
 */
public class OperationRequest extends NestedStruct {
    OperationRequest(String name, Field... more) {
        super(name, with(new Field(1, "operationHandle", Kind.struct(TOperationHandle::new), true), more));
    }

    private static Field[] with(Field first, Field[] more) {
        Field[] all = new Field[more.length + 1];
        all[0] = first;
        System.arraycopy(more, 0, all, 1, more.length);
        return all;
    }

    public TOperationHandle getOperationHandle() {
        return (TOperationHandle) get(0);
    }
}
