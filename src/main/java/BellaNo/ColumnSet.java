package BellaNo;

/**
 * The columns of one table a statement uses.
 */
public interface ColumnSet {
    int getColumnCount();

    ColumnDescriptor getColumn(int index);
}
