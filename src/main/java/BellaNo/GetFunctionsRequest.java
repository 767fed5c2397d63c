/*
 * Creates a TGetFunctionsReq metadata request whose name pattern is the public functionName field.
 */
package BellaNo;

/**
 * GetFunctions call; the name pattern is functionName.
 */
public class GetFunctionsRequest extends MetadataRequest {
    public String functionName;

    public GetFunctionsRequest() {
        super("TGetFunctionsReq");
    }

    public GetFunctionsRequest(ConnectionCursor session, String functionName) {
        this();
        session(session);
        this.functionName = functionName;
    }

    /**
     * The objectName overrides let MetadataRequest code read and write functionName as its object
     * name.
     */
    @Override
    String objectName() {
        return functionName;
    }

    @Override
    void objectName(String name) {
        functionName = name;
    }
}
