/*
 * Round-trips a RemoteApplicationException through BinaryProtocol over one in-memory stream,
 * writing first and then reading back from the same stream. The test checks that the message and
 * error type survive the round trip, and that a null message leaves the message field out
 * entirely.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ThriftWireRemoteErrorTest {
    @Test
    void remoteErrorCrossesTheWire() throws Exception {
        ThriftWireTest.MemoryStream stream = new ThriftWireTest.MemoryStream();
        new RemoteApplicationException(6, "boom").write(new BinaryProtocol(stream));
        RemoteApplicationException received = new RemoteApplicationException();
        received.read(new BinaryProtocol(stream));
        assertEquals("boom", received.getMessage());
        assertEquals(6, received.errorType);

        // Without a message only the type is sent.
        stream = new ThriftWireTest.MemoryStream();
        new RemoteApplicationException(1, null).write(new BinaryProtocol(stream));
        // The 8 bytes fit the binary layout used elsewhere in these tests: a 3-byte field header,
        // 4 bytes for the type and a 1-byte stop.
        assertEquals(8, stream.out.size());
        received = new RemoteApplicationException();
        received.read(new BinaryProtocol(stream));
        assertNull(received.getMessage());
        assertEquals(1, received.errorType);
    }
}
