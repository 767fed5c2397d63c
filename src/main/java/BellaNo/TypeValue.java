package BellaNo;

/**
 * A type qualifier's value: a number or a string, whichever is set.
 */
public class TypeValue extends NestedStruct {
    public TypeValue() {
        super("TTypeQualifierValue",
                new Field(1, "i32Value", Kind.I32, false),
                new Field(2, "stringValue", Kind.STRING, false));
    }

    public Object getValue() {
        return get(0) != null ? get(0) : get(1);
    }
}
