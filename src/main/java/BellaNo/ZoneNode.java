package BellaNo;

/** The part of a query a pushdown decision is made for: one SELECT with its sources. */
public class ZoneNode {
    private final NamedContainer select;

    public ZoneNode(NamedContainer select) {
        this.select = select;
    }

    public NamedContainer getSelect() {
        return select;
    }
}
