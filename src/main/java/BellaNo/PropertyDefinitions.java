package BellaNo;

/**
 * Names the kind of settings a ConnectionProperties holds, e.g. "thrift" for a Thrift transport.
 */
public class PropertyDefinitions {
    private final String kind;

    public PropertyDefinitions(String kind) {
        this.kind = kind;
    }

    public String getKind() {
        return kind;
    }
}
