/*
 * Creates a TGetTablesReq metadata request; the second constructor also hands it a
 * ConnectionCursor session.
 */
package BellaNo;

/**
 * GetTables call.
 */
public class GetTablesRequest extends MetadataRequest {
    public GetTablesRequest() {
        super("TGetTablesReq");
    }

    public GetTablesRequest(ConnectionCursor session) {
        this();
        session(session);
    }
}
