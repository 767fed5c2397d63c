package BellaNo;

/** A java.sql.Types code with precision, scale and radix. */
public final class TypePrecision {
    public static final TypePrecision BOOLEAN = new TypePrecision(java.sql.Types.BOOLEAN, 1, 0, 0);

    public int typeCode;
    public int precision;
    public int scale;
    public int radix;
    /** The column size as metadata reports it; set by TypeCatalog.resolve. */
    public int columnSize;

    public TypePrecision(int typeCode, int precision, int scale, int radix) {
        this.typeCode = typeCode;
        this.precision = precision;
        this.scale = scale;
        this.radix = radix;
    }
}
