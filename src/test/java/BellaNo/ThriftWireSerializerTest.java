package BellaNo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import org.junit.jupiter.api.Test;

class ThriftWireSerializerTest {
    @Test
    void serializeGivesTheBinaryProtocolBytes() throws Exception {
        ThriftSerializer serializer = new ThriftSerializer();
        Namespace namespace = new Namespace();
        namespace.catalogName = "a";
        namespace.schemaName = "b";
        // field header (type 11 = string, id 1), length 1, 'a'; the same for id 2 and 'b'; stop
        byte[] expected = {11, 0, 1, 0, 0, 0, 1, 97, 11, 0, 2, 0, 0, 0, 1, 98, 0};
        assertArrayEquals(expected, serializer.serialize(namespace));
        assertEquals(new String(expected), serializer.serializeToString(namespace));

        // Binary and i64 fields: batch (id 1) of 2 bytes, rowCount (id 2) as 8 big-endian bytes.
        SparkArrowBatch batch = new SparkArrowBatch().setBatch(ByteBuffer.wrap(new byte[] {(byte) 0xff, 2}));
        batch.rowCount = 0x0102030405L;
        batch.setRowCountIsSet(true);
        assertArrayEquals(new byte[] {11, 0, 1, 0, 0, 0, 2, -1, 2, 10, 0, 2, 0, 0, 0, 1, 2, 3, 4, 5, 0},
                new ThriftSerializer(new ProtocolFactories.BinaryFactory()).serialize(batch));
    }

    @Test
    void directBatchBufferIsCopied() throws Exception {
        // A direct buffer has no backing array: its remaining bytes are copied, its position kept.
        ByteBuffer direct = ByteBuffer.allocateDirect(3).put(new byte[] {7, (byte) 0xff, 2});
        direct.flip().get();
        SparkArrowBatch batch = new SparkArrowBatch();
        batch.batch = direct;
        batch.setRowCountIsSet(true);
        assertArrayEquals(new byte[] {11, 0, 1, 0, 0, 0, 2, -1, 2, 10, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                new ThriftSerializer(new ProtocolFactories.BinaryFactory()).serialize(batch));
        assertEquals(1, direct.position());
        assertArrayEquals(new byte[] {(byte) 0xff, 2}, batch.getBatch());
    }
}
