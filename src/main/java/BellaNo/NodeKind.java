package BellaNo;

public enum NodeKind {
    EXPRESSION, COMMAND;

    /** Kind of the nodes that stand for a whole command. */
    public static NodeKind command() {
        return COMMAND;
    }
}
