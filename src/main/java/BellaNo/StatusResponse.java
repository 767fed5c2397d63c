package BellaNo;

/**
 * A reply that holds only the call status (CloseSession, CloseOperation, CancelOperation).
 */
public class StatusResponse extends NestedStruct {
    public StatusResponse() {
        super("TStatusResp",
                new Field(1, "status", Kind.struct(StatusStruct::new), true));
    }

    public StatusResponse(StatusStruct status) {
        this();
        set(0, status);
    }

    public StatusStruct getStatus() {
        return (StatusStruct) get(0);
    }
}
