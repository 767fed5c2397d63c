/*
 * Holds a constraint's type and its column references, both set once by the constructor and only
 * read afterwards through the getters.
 */
package BellaNo;

/** A table constraint over some columns. */
public class Constraint {
    private final ConstraintType type;
    private final ColumnList<ColumnReference> columns;

    public Constraint(ConstraintType type, ColumnList<ColumnReference> columns) {
        this.type = type;
        this.columns = columns;
    }

    public ConstraintType getType() {
        return type;
    }

    public ColumnList<ColumnReference> getColumns() {
        return columns;
    }
}
