package BellaNo;

/** The part of a query a pushdown decision is made for: one SELECT with its sources. */
public class ZoneNode {
    private final SelectStatement select;

    public ZoneNode(SelectStatement select) {
        this.select = select;
    }

    public SelectStatement getSelect() {
        return select;
    }
}
