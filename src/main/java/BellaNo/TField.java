package BellaNo;

/**
 * Field header: name, wire type (0 = stop) and field id.
 */
public final class TField {
    public final String name;
    public final byte type;
    public final short id;

    public TField(String name, byte type, short id) {
        this.name = name;
        this.type = type;
        this.id = id;
    }
}
