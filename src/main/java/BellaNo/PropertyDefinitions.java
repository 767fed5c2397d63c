package BellaNo;

/**
 * Names the kind of settings a ConnectionProperties holds, e.g. "thrift" for a Thrift transport.
 */
public class PropertyDefinitions {
    public PropertyDefinitions(String kind) {
    }
}
