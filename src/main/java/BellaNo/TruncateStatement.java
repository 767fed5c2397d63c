package BellaNo;

/** MEMORYQUERY select: the node keeps the text of the query it runs. */
class TruncateStatement extends MemoryQueryStatement {
    private final String statementText;

    TruncateStatement(String statementText) {
        this.statementText = statementText;
    }

    public String getStatement() {
        return statementText;
    }
}
