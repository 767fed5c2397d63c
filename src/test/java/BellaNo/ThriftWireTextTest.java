/*
 * Checks the text form that TextProtocolWriter produces for a record holding a nested record and a
 * list of strings, and that its reported byte count matches the output.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.jupiter.api.Test;

class ThriftWireTextTest {
    /** A record with a nested record and a list. */
    static final class Row implements Writable {
        final Row child;

        Row(Row child) {
            this.child = child;
        }

        @Override
        public void serialize(ProtocolWriter w, String tag) throws IOException {
            // Only an outer Row writes the tags list and the child. The child has a null child of
            // its own, so it writes just its four scalar fields.
            w.writeStructBegin(this, tag);
            w.writeInt(5, "id");
            w.writeString("a,b", "name");
            w.writeBool(true, "ok");
            w.writeBinary(new byte[] {10, -1}, "raw");
            if (child != null) {
                List<String> list = List.of("x", "");
                w.writeListBegin(list, "tags");
                w.writeString(list.get(0), "tag");
                w.writeString(list.get(1), "tag");
                w.writeListEnd(list, "tags");
                w.writeStruct(child, "child");
            }
            w.writeStructEnd(this, tag);
        }
    }

    @Test
    void writesRecordsInTextForm() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TextProtocolWriter writer = new TextProtocolWriter(out);
        writer.writeStruct(new Row(new Row(null)), "");
        writer.writeStruct(new Row(null), null);
        String text = out.toString(StandardCharsets.UTF_8);
        // Traced from the expected text: the int 5 appears plain, and a string gets a leading
        // quote with its comma escaped as %2C. true becomes T, bytes become # plus lowercase hex,
        // and the list becomes v{...}, with the empty string left as a bare quote. The nested
        // record becomes s{...}, and each top-level record ends in a newline whether its tag is
        // empty or null.
        assertEquals("5,'a%2Cb,T,#0aff,v{'x,'},s{5,'a%2Cb,T,#0aff}\n"
                + "5,'a%2Cb,T,#0aff\n", text);
        // The output is ASCII, so its character count equals the bytes the writer reports.
        assertEquals(text.length(), writer.getBytesWritten());
    }
}
