package BellaNo;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * One column of a columnar result page (TColumn): exactly one typed value list is set, with a
 * bitmap of the NULL rows (bit i of byte i/8, least significant first).
 */
public class PageField extends NestedStruct {
    private static final Kind[] KINDS = {Kind.BOOL, Kind.BYTE, Kind.I16, Kind.I32, Kind.I64, Kind.DOUBLE, Kind.STRING, Kind.BINARY};

    public PageField() {
        super("TColumn",
                field(1, "boolVal"), field(2, "byteVal"), field(3, "i16Val"), field(4, "i32Val"),
                field(5, "i64Val"), field(6, "doubleVal"), field(7, "stringVal"), field(8, "binaryVal"));
    }

    private static Field field(int id, String name) {
        Kind elem = KINDS[id - 1];
        return new Field(id, name, Kind.struct(() -> new Values(elem)), false);
    }

    /** kind is the 0-based list: 0 bool, 1 byte, 2 i16, 3 i32, 4 i64, 5 double, 6 string, 7 binary. */
    public PageField(int kind, List<?> values, byte[] nulls) {
        this();
        set(kind, new Values(KINDS[kind]).set(0, values).set(1, ByteBuffer.wrap(nulls)));
    }

    /** The set value list. */
    public Values getValues() {
        for (int i = 0; i < KINDS.length; i++) {
            if (get(i) != null) {
                return (Values) get(i);
            }
        }
        return null;
    }

    public boolean isSetBoolVal() { return get(0) != null; }
    public boolean isSetByteVal() { return get(1) != null; }
    public boolean isSetI16Val() { return get(2) != null; }
    public boolean isSetI32Val() { return get(3) != null; }
    public boolean isSetI64Val() { return get(4) != null; }
    public boolean isSetDoubleVal() { return get(5) != null; }
    public boolean isSetStringVal() { return get(6) != null; }
    public boolean isSetBinaryVal() { return get(7) != null; }
    public Values getBoolVal() { return (Values) get(0); }
    public Values getByteVal() { return (Values) get(1); }
    public Values getI16Val() { return (Values) get(2); }
    public Values getI32Val() { return (Values) get(3); }
    public Values getI64Val() { return (Values) get(4); }
    public Values getDoubleVal() { return (Values) get(5); }
    public Values getStringVal() { return (Values) get(6); }
    public Values getBinaryVal() { return (Values) get(7); }

    /** A typed value list and its NULL bitmap. */
    public static class Values extends NestedStruct {
        Values(Kind elem) {
            super("TTypedColumn",
                    new Field(1, "values", Kind.list(elem), true),
                    new Field(2, "nulls", Kind.BINARY, true));
        }

        public List<?> getValues() {
            return (List<?>) get(0);
        }

        public int getValuesSize() {
            return getValues().size();
        }

        public byte[] getNulls() {
            ByteBuffer b = ((ByteBuffer) get(1)).duplicate();
            byte[] bytes = new byte[b.remaining()];
            b.get(bytes);
            return bytes;
        }
    }
}
