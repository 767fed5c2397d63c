package BellaNo;

/**
 * A struct-typed field value and its class.
 */
public class StructMetaData extends FieldValueMetaData {
    public final Class structClass;

    public StructMetaData(byte type, Class structClass) {
        super(type);
        this.structClass = structClass;
    }
}
