package BellaNo;

/**
 * Abstract column type
 */
abstract class AbstractColumnType extends ColumnBase {
    /**
     * The table the column belongs to, stored as given.
     */
    protected TableName owner;

    /**
     * Creates instance of class.
     *
     * @param owner     Column table
     * @param name      Column name
     * @param length    Length
     * @param precision Precision
     * @param scale     Scale
     */
    protected AbstractColumnType(TableName owner, String name, int length, int precision, int scale) {
        super(name, length, precision, scale);
        this.owner = owner;
    }
}
