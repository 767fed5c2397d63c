package BellaNo;

/** Precision, scale and radix of a type code, with defaults for the sizes not given. */
public class TypeCatalog {
    /** Type-mapping mode passed on to PrecisionUtils. */
    protected int mode;

    public TypePrecision getTypeInfo(int typeCode, String length, String precision, String scale) throws Exception {
        int[] p = PrecisionUtils.compute(mode, typeCode, length, precision, scale, false);
        return new TypePrecision(typeCode, p[0], p[1], p[2]);
    }

    /**
     * getTypeInfo for values read from a result (Integer, String or null). columnSize is the
     * resolved precision, or the length for character and binary types.
     */
    public TypePrecision resolve(int typeCode, Object length, Object precision, Object scale) throws Exception {
        TypePrecision info = getTypeInfo(typeCode, length == null ? null : length.toString(),
                precision == null ? null : precision.toString(), scale == null ? null : scale.toString());
        info.columnSize = info.precision;
        return info;
    }
}
