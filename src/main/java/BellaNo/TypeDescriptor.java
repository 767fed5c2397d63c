package BellaNo;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a column type tree: a primitive column, a MAP (kept by its value type), a STRUCT with
 * its fields or an ARRAY of an element type.
 */
public class TypeDescriptor {
    public enum Kind { PRIMITIVE, MAP, STRUCT, ARRAY }

    private final Kind kind;
    private final String name;
    private final ColumnDescriptor column;
    private final TypeDescriptor elementType;
    private final List<TypeDescriptor> fields = new ArrayList<>();
    private String typeText;

    private TypeDescriptor(Kind kind, String name, ColumnDescriptor column, TypeDescriptor elementType) {
        this.kind = kind;
        this.name = name;
        this.column = column;
        this.elementType = elementType;
    }

    public static TypeDescriptor primitive(String name, ColumnDescriptor column) {
        return new TypeDescriptor(Kind.PRIMITIVE, name, column, null);
    }

    public static TypeDescriptor map(String name, TypeDescriptor valueType) {
        return new TypeDescriptor(Kind.MAP, name, null, valueType);
    }

    public static TypeDescriptor struct(String name) {
        return new TypeDescriptor(Kind.STRUCT, name, null, null);
    }

    /** size is the fixed element count, 0 when open. */
    public static TypeDescriptor array(String name, TypeDescriptor elementType, int size) {
        return new TypeDescriptor(Kind.ARRAY, name, null, elementType);
    }

    public Kind getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }

    public boolean isPrimitive() {
        return kind == Kind.PRIMITIVE;
    }

    public ColumnDescriptor getColumn() {
        return column;
    }

    /** The value type of a MAP or the element type of an ARRAY. */
    public TypeDescriptor getElementType() {
        return elementType;
    }

    public List<TypeDescriptor> getFields() {
        return fields;
    }

    public void addField(TypeDescriptor field) {
        fields.add(field);
    }

    public String getTypeText() {
        return typeText;
    }

    public void setTypeText(String typeText) {
        this.typeText = typeText;
    }
}
