package BellaNo;

import java.util.Map;

/**
 * The qualifiers of a primitive type, by name.
 */
public class TypeParams extends NestedStruct {
    public TypeParams() {
        super("TTypeQualifiers",
                new Field(1, "qualifiers", Kind.map(Kind.STRING, Kind.struct(TypeValue::new)), true));
    }

    public Map<String, TypeValue> getValues() {
        return (Map<String, TypeValue>) get(0);
    }
}
