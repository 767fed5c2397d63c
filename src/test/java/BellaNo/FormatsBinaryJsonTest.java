/*
 * Reads a hand-built binary JSON document through JsonLayout.readValue and checks each value kind
 * that the JsonWrapper accessors expose. readValue takes the leading type byte separately and a
 * ByteReader over the remaining 77 bytes, and every offset in the document counts from that start.
 * JsonLayout keeps static baseOffsets and depth, so each test resets them before reading, and
 * depth is raised while the nested array is read. The second test corrupts one value offset to
 * show that an offset pointing into the entry table is refused.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/** A MySQL binary JSON document written out by hand: {"a":-2,"b":"hi","c":[true,5000000000],"d":opaque,"e":2.5}. */
class FormatsBinaryJsonTest {

    private static byte[] document() {
        // 78 bytes = 1 type byte plus the 77-byte object whose size is written next; all offsets
        // below count from the byte after the type byte.
        ByteBuffer b = ByteBuffer.allocate(78).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x00);                                  // small object
        b.putShort((short) 5).putShort((short) 77);          // count, size
        // The five 4-byte key entries fill relative bytes 4 to 23, and the five 3-byte value
        // entries fill 24 to 38, which is why the key text starts at 39.
        for (int i = 0; i < 5; i++) b.putShort((short) (39 + i)).putShort((short) 1); // keys at 39..43
        b.put((byte) 0x05).putShort((short) -2);             // a: int16 inline
        b.put((byte) 0x0c).putShort((short) 44);             // b: string
        b.put((byte) 0x02).putShort((short) 47);             // c: small array
        b.put((byte) 0x0f).putShort((short) 65);             // d: opaque
        b.put((byte) 0x0b).putShort((short) 69);             // e: double
        b.put("abcde".getBytes(StandardCharsets.US_ASCII));
        // The string at 44 is a length byte followed by its text, so it ends at 46 and the array
        // begins at 47.
        b.put((byte) 2).put("hi".getBytes(StandardCharsets.US_ASCII));
        b.putShort((short) 2).putShort((short) 18);          // array: count, size
        b.put((byte) 0x04).putShort((short) 1);              // true, inline
        // The int64 offset is relative to the array start: 4 header bytes plus two 3-byte entries
        // end at 10, so the value sits at 57 and the opaque value at 65.
        b.put((byte) 0x09).putShort((short) 10);             // int64 at 10
        b.putLong(5000000000L);
        // Opaque value: type byte, length 2, then its two data bytes, so the double starts at 69
        // and ends exactly at the declared size of 77.
        b.put((byte) 246).put((byte) 2).put((byte) 1).put((byte) 2);
        b.putDouble(2.5);
        return b.array();
    }

    private static String text(JsonWrapper w) {
        // Reads getLength bytes from the wrapper's source and decodes them as UTF-8; used for both
        // keys and string values.
        return new String(w.getSource().readBytes(w.getLength()), StandardCharsets.UTF_8);
    }

    @Test
    void readsEveryKindOfValue() throws Exception {
        byte[] doc = document();
        JsonLayout.baseOffsets.clear();
        // Seeds the base offset with 1, the index at which the ByteReader starts in doc.
        JsonLayout.baseOffsets.add(1);
        JsonLayout.depth = 0;
        JsonWrapper root = JsonLayout.readValue(doc[0], new ByteReader(doc, 1, doc.length - 1), doc.length - 1);
        assertEquals(ValueKind.OBJECT, root.getType());
        assertEquals(5, root.getCount());
        assertEquals("b", text(root.getKey(1)));

        JsonWrapper a = root.getElement(0);
        assertEquals(ValueKind.INT16, a.getType());
        assertEquals(-2, a.getLongValue());
        assertEquals("hi", text(root.getElement(1)));

        JsonWrapper c = root.getElement(2);
        assertEquals(ValueKind.ARRAY, c.getType());
        // The static depth is 1 while the array's elements are read and is set back to 0 before
        // the root's next element is fetched.
        JsonLayout.depth = 1;
        assertEquals(ValueKind.TRUE, c.getElement(0).getType());
        assertEquals(5000000000L, c.getElement(1).getLongValue());
        JsonLayout.depth = 0;

        JsonWrapper d = root.getElement(3);
        assertEquals(246, d.getOpaqueType());
        assertArrayEquals(new byte[] { 1, 2 }, d.getSource().readBytes(d.getLength()));
        assertEquals(2.5, root.getElement(4).getDouble());

        // Index 5 is past the five members, so getElement throws.
        assertThrows(Exception.class, () -> root.getElement(5));
    }

    @Test
    void offsetInsideTheEntryTableIsRejected() throws Exception {
        byte[] doc = document();
        // Index 29 = type byte 1 + header 4 + key entries 20 + a's 3-byte entry + b's type byte,
        // which is the low byte of b's offset; 10 falls inside the entry table at relative 4 to
        // 38.
        doc[1 + 4 + 20 + 3 + 1] = 10;                        // b's offset now points into the key entries
        JsonLayout.baseOffsets.clear();
        JsonLayout.baseOffsets.add(1);
        JsonLayout.depth = 0;
        JsonWrapper root = JsonLayout.readValue(doc[0], new ByteReader(doc, 1, doc.length - 1), doc.length - 1);
        // The root still parses, and the error appears only when element 1 is read.
        Exception e = assertThrows(Exception.class, () -> root.getElement(1));
        assertTrue(e.getMessage().contains("Invalid value offset"));
    }
}
