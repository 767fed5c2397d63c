package BellaNo;

/**
 * A schema element with its minimum and maximum occurrences, or marked as not used.
 */
public class SchemaElement extends SchemaNode {
    private final int min;
    private final int max;
    private final boolean notUsed;

    SchemaElement(String name, int min, int max, boolean notUsed) {
        super(name);
        this.min = min;
        this.max = max;
        this.notUsed = notUsed;
    }

    public boolean isNotUsed() {
        return notUsed;
    }

    public int getMinOccurs() {
        return min;
    }

    public int getMaxOccurs() {
        return max;
    }
}
