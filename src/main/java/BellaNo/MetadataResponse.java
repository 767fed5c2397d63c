package BellaNo;

/**
 * Reply of a metadata listing call: status, the operation that holds the rows and, when asked
 * for, direct results.
 */
public class MetadataResponse extends NestedStruct {
    public MetadataResponse() {
        super("TGetMetadataResp",
                new Field(1, "status", Kind.struct(StatusStruct::new), true),
                new Field(2, "operationHandle", Kind.struct(TOperationHandle::new), false),
                new Field(1281, "directResults", Kind.struct(TDirectResults::new), false));
    }

    public MetadataResponse with(StatusStruct status, TOperationHandle handle, TDirectResults direct) {
        set(0, status);
        set(1, handle);
        set(2, direct);
        return this;
    }

    public StatusStruct getStatus() {
        return (StatusStruct) get(0);
    }

    public TOperationHandle getOperationHandle() {
        return (TOperationHandle) get(1);
    }

    public TDirectResults getDirectResults() {
        return (TDirectResults) get(2);
    }
}
