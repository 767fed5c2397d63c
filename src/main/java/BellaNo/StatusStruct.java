package BellaNo;

/**
 * Outcome of a CLI-service call: status code, and on error the SQL state, code and message.
 */
public class StatusStruct extends NestedStruct {
    public StatusStruct() {
        super("TStatus",
                new Field(1, "statusCode", Kind.I32, true),
                new Field(2, "infoMessages", Kind.list(Kind.STRING), false),
                new Field(3, "sqlState", Kind.STRING, false),
                new Field(4, "errorCode", Kind.I32, false),
                new Field(5, "errorMessage", Kind.STRING, false),
                new Field(6, "displayMessage", Kind.STRING, false));
    }

    public StatusStruct(StatusCode code, String errorMessage) {
        this();
        set(0, code.getCode());
        set(4, errorMessage);
    }

    public String getErrorMessage() {
        return (String) get(4);
    }

    public StatusCode getStatusCode() {
        return get(0) == null ? null : StatusCode.fromCode((Integer) get(0));
    }
}
