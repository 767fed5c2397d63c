/*
 * Holds a ByteReader expression and an int position, both set once at construction.
 */
package BellaNo;

class ColumnBinding
{
    public final ByteReader expression;
    public final int position;

    public ColumnBinding(ByteReader expression, int position)
    {
        this.expression = expression;
        this.position = position;
    }
}
