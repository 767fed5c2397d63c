package BellaNo;

/**
 * List (or set) header: element type and element count.
 */
public final class TList {
    public final byte elemType;
    public final int size;

    public TList(byte elemType, int size) {
        this.elemType = elemType;
        this.size = size;
    }
}
