package BellaNo;

/** MEMORYQUERY select: the node keeps the text of the query it runs. */
class MemoryQuerySelect extends MemoryQueryStatement {
    private final String statementText;

    MemoryQuerySelect(String statementText) {
        this.statementText = statementText;
    }

    public String getStatement() {
        return statementText;
    }
}
