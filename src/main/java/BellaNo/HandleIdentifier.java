package BellaNo;

/**
 * Identifier of a session or operation handle: a GUID and a secret.
 */
public class HandleIdentifier extends NestedStruct {
    public HandleIdentifier() {
        super("THandleIdentifier",
                new Field(1, "guid", Kind.BINARY, true),
                new Field(2, "secret", Kind.BINARY, true));
    }
}
