package BellaNo;

/** A FROM source as the pushdown filter sees it. */
public class TableRefNode {
    private final TableRef ref;

    public TableRefNode(TableRef ref) {
        this.ref = ref;
    }

    public TableRef getRef() {
        return ref;
    }
}
