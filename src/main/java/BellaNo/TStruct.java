package BellaNo;

/**
 * Struct header: only the name, which the binary encoding does not put on the wire.
 */
public final class TStruct {
    public final String name;

    public TStruct(String name) {
        this.name = name;
    }
}
