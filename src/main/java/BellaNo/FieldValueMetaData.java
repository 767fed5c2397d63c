package BellaNo;

/**
 * Wire type of a field value, with its typedef name or its binary flag where it has one.
 */
public class FieldValueMetaData {
    public final byte type;
    public final String typedefName;
    public final boolean binary;

    public FieldValueMetaData(byte type) {
        this(type, null, false);
    }

    public FieldValueMetaData(byte type, String typedefName) {
        this(type, typedefName, false);
    }

    public FieldValueMetaData(byte type, boolean binary) {
        this(type, null, binary);
    }

    private FieldValueMetaData(byte type, String typedefName, boolean binary) {
        this.type = type;
        this.typedefName = typedefName;
        this.binary = binary;
    }
}
