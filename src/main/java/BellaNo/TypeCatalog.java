package BellaNo;

/** Precision, scale and radix of a type code, with defaults for the sizes not given. */
public class TypeCatalog {
    /** Type-mapping mode passed on to PrecisionUtils. */
    protected int mode;

    public TypePrecision getTypeInfo(int typeCode, String length, String precision, String scale) throws Exception {
        int[] p = PrecisionUtils.compute(mode, typeCode, length, precision, scale, false);
        return new TypePrecision(typeCode, p[0], p[1], p[2]);
    }
}
