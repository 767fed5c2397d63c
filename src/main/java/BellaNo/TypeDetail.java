package BellaNo;

/**
 * A primitive type: its type id and its qualifiers (precision, scale, length).
 */
public class TypeDetail extends NestedStruct {
    public TypeDetail() {
        super("TPrimitiveTypeEntry",
                new Field(1, "type", Kind.I32, true),
                new Field(2, "typeQualifiers", Kind.struct(TypeParams::new), false));
    }

    public int getKind() {
        return (Integer) get(0);
    }

    public TypeParams getParams() {
        return (TypeParams) get(1);
    }
}
