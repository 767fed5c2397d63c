package BellaNo;

/**
 * Handle of an open session.
 */
public class ConnectionCursor extends NestedStruct {
    public ConnectionCursor() {
        super("TSessionHandle",
                new Field(1, "sessionId", Kind.struct(HandleIdentifier::new), true));
    }
}
