/*
 * Keeps sort items and their directions in two parallel lists, so index i of each describes one
 * ORDER BY term.
 */
package BellaNo;

/** An ORDER BY list: expressions with their directions. */
public class SortSpec {
    private final ColumnList<Expression> items = new ColumnList<>();
    private final ColumnList<Boolean> descending = new ColumnList<>();

    /**
     * The two lists grow together here and nowhere else, which keeps their indexes in step.
     */
    public void add(Expression item, boolean desc) {
        items.add(item);
        descending.add(desc);
    }

    public ColumnList<Expression> getItems() {
        return items;
    }

    public boolean isDescending(int index) {
        // The index must be below the number of items added.
        return descending.get(index);
    }
}
