/*
 * Creates a TGetColumnsReq metadata request; the second constructor also hands it a
 * ConnectionCursor session.
 */
package BellaNo;

/**
 * GetColumns call.
 */
public class GetColumnsRequest extends MetadataRequest {
    public GetColumnsRequest() {
        super("TGetColumnsReq");
    }

    public GetColumnsRequest(ConnectionCursor session) {
        this();
        session(session);
    }
}
