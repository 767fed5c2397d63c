/*
 * Checks how JsonElement serializes a single value according to its value type, using a minimal
 * Node subclass whose adopt returns the child unchanged. The tests cover null, escaped strings,
 * numbers, booleans, a lower-casing type and a custom quote character, plus rejection of the
 * UNDEFINED value type.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FormatsJsonElementTest {

    static class Node extends JsonElement<Node> {
        Node(int nodeType, String value, int valueType) throws ColumnException {
            // Every node gets the name n and a null last argument, so only node type, value and
            // value type vary.
            super(nodeType, "n", value, valueType, null);
        }

        @Override
        public Node adopt(Node child) {
            return child;
        }
    }

    private static String json(int valueType, String value) throws ColumnException {
        StringBuilder sb = new StringBuilder();
        new Node(JsonTypes.STRING, value, valueType).serialize(sb);
        return sb.toString();
    }

    @Test
    void serializesEachValueType() throws Exception {
        // The NULL type writes null whatever the value, and a null string value also writes null
        // rather than empty quotes.
        assertEquals("null", json(JsonTypes.NULL, "x"));
        assertEquals("null", json(JsonTypes.STRING, null));
        // Quote, backslash and newline are each written as backslash escapes inside the quotes.
        assertEquals("\"a\\\"b\\\\c\\n\"", json(JsonTypes.STRING, "a\"b\\c\n"));
        assertEquals("\"\"", json(JsonTypes.STRING, ""));
        assertEquals("12.5", json(JsonTypes.NUMBER, "12.5"));
        assertEquals("true", json(JsonTypes.BOOLEAN, "true"));
        // LOWERCASE writes the value unquoted and lower-cased.
        assertEquals("false", json(JsonTypes.LOWERCASE, "FALSE"));

        Node n = new Node(JsonTypes.STRING, "x", JsonTypes.STRING);
        // setQuoteChar replaces the double quote around string values.
        n.setQuoteChar('\'');
        StringBuilder sb = new StringBuilder();
        n.serialize(sb);
        assertEquals("'x'", sb.toString());
    }

    @Test
    void undefinedTypeIsRejected() {
        assertThrows(ColumnException.class, () -> new Node(JsonTypes.OBJECT, "", JsonTypes.UNDEFINED));
    }
}
