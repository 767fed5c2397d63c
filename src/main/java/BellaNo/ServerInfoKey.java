package BellaNo;

/**
 * Server facts OpenSession can ask for; the value is the wire value.
 */
public enum ServerInfoKey {
    CLI_DBMS_NAME(17), CLI_DBMS_VER(18);

    private final int value;

    ServerInfoKey(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
