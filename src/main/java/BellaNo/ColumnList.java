package BellaNo;

import java.util.ArrayList;

/**
 * An ordered list of columns or other statement parts.
 */
public class ColumnList<T> extends ArrayList<T> {
    /** A new list holding the same elements. */
    @Override
    @SuppressWarnings("unchecked")
    public ColumnList<T> clone() {
        return (ColumnList<T>) super.clone();
    }
}
