/*
 * Builds a TCloseSessionReq whose one field, id 1 named sessionHandle, is a ConnectionCursor
 * struct; the session constructor fills it at index 0.
 */
package BellaNo;

/**
 * CloseSession call.
 */
public class CloseSessionRequest extends NestedStruct {
    public CloseSessionRequest() {
        super("TCloseSessionReq",
                new Field(1, "sessionHandle", Kind.struct(ConnectionCursor::new), true));
    }

    public CloseSessionRequest(ConnectionCursor session) {
        this();
        set(0, session);
    }
}
