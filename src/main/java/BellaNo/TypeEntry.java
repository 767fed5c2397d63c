package BellaNo;

/**
 * One type entry. Only the primitive entry (field 1) is decoded; array, map, struct, union and
 * user-defined entries are skipped.
 */
public class TypeEntry extends NestedStruct {
    public TypeEntry() {
        super("TTypeEntry",
                new Field(1, "primitiveEntry", Kind.struct(TypeDetail::new), false));
    }

    public boolean hasDetail() {
        return get(0) != null;
    }

    public TypeDetail getDetail() {
        return (TypeDetail) get(0);
    }
}
