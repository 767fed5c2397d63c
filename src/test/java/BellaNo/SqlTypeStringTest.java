/*
 * Tests ColumnTypeParser on type strings. Nested map, struct and array strings become a tree of
 * TypeDescriptor nodes whose leaves carry a ColumnDescriptor with a JDBC type code, precision,
 * scale and description. Plain types become a single primitive node. Malformed strings or a
 * non-primitive map key must throw.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import org.junit.jupiter.api.Test;

class SqlTypeStringTest {
    /**
     * One shared table name is passed to every parse call.
     */
    private static final TableName TABLE = TableName.builderFor("c", "s", "t").build();

    /**
     * Each call uses the column name "col" and description "note" with a fresh TypeCatalog, so no
     * state carries over between calls.
     */
    private static TypeDescriptor parse(String type) throws Exception {
        return ColumnTypeParser.parseType("col", type, "note", TABLE, new TypeCatalog());
    }

    @Test
    void nestedTypeStringBecomesATypeTree() throws Exception {
        // Only the map's value type is reachable as element type; decimal(10,2) yields precision
        // 10 and scale 2, and the description reaches nested fields.
        TypeDescriptor map = parse("map<string,struct<a:int,b:decimal(10,2)>>");
        assertEquals(TypeDescriptor.Kind.MAP, map.getKind());
        assertEquals("col", map.getName());
        TypeDescriptor struct = map.getElementType();
        assertEquals(TypeDescriptor.Kind.STRUCT, struct.getKind());
        assertEquals(2, struct.getFields().size());
        ColumnDescriptor a = struct.getFields().get(0).getColumn();
        assertEquals("a", a.getName());
        assertEquals(Types.INTEGER, a.getTypeCode());
        ColumnDescriptor b = struct.getFields().get(1).getColumn();
        assertEquals(Types.DECIMAL, b.getTypeCode());
        assertEquals(10, b.getPrecision());
        assertEquals(2, b.getScale());
        assertEquals("note", b.getDescription());

        // Upper-case ARRAY is accepted, and varchar(20) sets precision 20 on the element column.
        TypeDescriptor array = parse("ARRAY<varchar(20)>");
        assertEquals(TypeDescriptor.Kind.ARRAY, array.getKind());
        assertEquals(20, array.getElementType().getColumn().getPrecision());
        assertEquals(Types.VARCHAR, array.getElementType().getColumn().getTypeCode());

        // bigint with no size still gets precision 19.
        ColumnDescriptor plain = parse("bigint").getColumn();
        assertEquals(Types.BIGINT, plain.getTypeCode());
        assertEquals(19, plain.getPrecision());
        assertTrue(parse("char(3)").isPrimitive());
    }

    @Test
    void badTypeStringsAreRejected() {
        // A map key must be primitive, while an unclosed size or a missing comma between map types
        // fails with CastException instead.
        Exception e = assertThrows(ColumnException.class, () -> parse("map<array<int>,int>"));
        assertEquals("The key type must be a primitive type in map.", e.getMessage());
        assertThrows(CastException.class, () -> parse("decimal(10"));
        assertThrows(CastException.class, () -> parse("map<string int>"));
    }
}
