package BellaNo;

import java.util.List;

/**
 * A column type: the list of its type entries (one for a primitive type).
 */
public class TypeDesc extends NestedStruct {
    public TypeDesc() {
        super("TTypeDesc",
                new Field(1, "types", Kind.list(Kind.struct(TypeEntry::new)), true));
    }

    public List getEntries() {
        return (List) get(0);
    }
}
