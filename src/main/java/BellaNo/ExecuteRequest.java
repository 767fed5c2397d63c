/*
 * Describes the TExecuteStatementReq struct and gives typed access to its fields. Getters and
 * setters address fields by their position in the declaration list, not by wire id: runAsync has
 * wire id 4 but position 2.
 */
package BellaNo;

/**
 * ExecuteStatement call: session, SQL text, whether to run asynchronously, and the optional
 * direct results and result format flags.
 */
public class ExecuteRequest extends NestedStruct {
    public ExecuteRequest() {
        // The order of these Field entries fixes the indexes used by get and set below, so
        // inserting or reordering one shifts every accessor.
        super("TExecuteStatementReq",
                new Field(1, "sessionHandle", Kind.struct(ConnectionCursor::new), true),
                new Field(2, "statement", Kind.STRING, true),
                new Field(4, "runAsync", Kind.BOOL, false),
                new Field(1281, "getDirectResults", Kind.struct(TSparkGetDirectResults::new), false),
                new Field(1282, "canReadArrowResult", Kind.BOOL, false),
                new Field(1283, "canDownloadResult", Kind.BOOL, false),
                new Field(1286, "useArrowNativeTypes", Kind.BOOL, false));
    }

    /**
     * Fills only the two required fields; the optional flags and direct results stay unset until
     * their setters run.
     */
    public ExecuteRequest(ConnectionCursor session, String statement) {
        this();
        set(0, session);
        set(1, statement);
    }

    public String getStatement() {
        return (String) get(1);
    }

    /**
     * An unset field reads as false, since only Boolean.TRUE matches.
     */
    public boolean isRunAsync() {
        return Boolean.TRUE.equals(get(2));
    }

    public TSparkGetDirectResults getDirectResults() {
        return (TSparkGetDirectResults) get(3);
    }

    public void setRunAsync(boolean value) {
        set(2, value);
    }

    public void setDirectResults(TSparkGetDirectResults value) {
        set(3, value);
    }

    public void setCanReadArrowResult(boolean value) {
        set(4, value);
    }

    public void setCanDownloadResult(boolean value) {
        set(5, value);
    }

    public void setUseArrowNativeTypes(boolean value) {
        set(6, value);
    }
}
