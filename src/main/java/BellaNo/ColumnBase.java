/*
 * Holds a column's name with its length, precision and scale, each set once by the constructor and
 * never changed afterwards.
 */
package BellaNo;

/** Name and size of a column. */
class ColumnBase {
    protected final String name;
    protected final int length;
    protected final int precision;
    protected final int scale;

    protected ColumnBase(String name, int length, int precision, int scale) {
        this.name = name;
        this.length = length;
        this.precision = precision;
        this.scale = scale;
    }
}
