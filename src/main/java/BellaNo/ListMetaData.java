package BellaNo;

/**
 * A list-typed field value and its element type.
 */
public class ListMetaData extends FieldValueMetaData {
    public final FieldValueMetaData elemMetaData;

    public ListMetaData(byte type, FieldValueMetaData elemMetaData) {
        super(type);
        this.elemMetaData = elemMetaData;
    }
}
