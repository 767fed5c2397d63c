/*
 * Tests a length-prefixed TCP writer against a loopback peer, and the write commands that feed a
 * byte sink. In the first test the peer reads one request with a 2-byte length prefix, answers in
 * three chunks 100 ms apart, then reports whether the writer closed its end. The second test runs
 * two byte-array commands and one payload command into a single stream and checks the joined text.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** The 2-byte length framed TCP exchange and the write steps. */
class NetSvcFramedTest {

    @Test
    void framedRequestAndChunkedReply() throws Exception {
        byte[] reply = "a reply that comes in three chunks".getBytes();
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CompletableFuture<String> peer = CompletableFuture.supplyAsync(() -> {
                try (Socket s = ss.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    byte[] req = new byte[in.readUnsignedShort()];
                    in.readFully(req);
                    OutputStream out = s.getOutputStream();
                    // The 2-byte reply length is split over chunks: the high byte 0 arrives alone,
                    // and the low byte arrives with the first two body bytes, so the reader must
                    // rebuild a prefix cut mid-way; the one-byte cast only holds while the reply
                    // is under 256 bytes.
                    byte[][] chunks = {{0}, {(byte) reply.length, reply[0], reply[1]}, java.util.Arrays.copyOfRange(reply, 2, reply.length)};
                    for (byte[] c : chunks) {
                        out.write(c);
                        out.flush();
                        Thread.sleep(100);
                    }
                    // read() blocks until data or end of stream, so " then closed" means the
                    // writer shut the connection after the exchange.
                    return new String(req) + (in.read() == -1 ? " then closed" : " still open");
                } catch (Exception e) {
                    return e.toString();
                }
            });
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            CountDownLatch done = new CountDownLatch(1);
            LengthPrefixedWriter w = new LengthPrefixedWriter(null, new FrameSink() {
                public void onFrame(byte[] data, int connectionId, String serverId) {
                    got.write(data, 0, data.length);
                    // The latch opens once the collected bytes reach the reply length, so one
                    // frame or several both pass.
                    if (got.size() == reply.length)
                        done.countDown();
                }

                public void onError(int code, String message) {
                }
            });
            w.connect("127.0.0.1", ss.getLocalPort());
            w.writeFrame("question".getBytes());
            assertTrue(done.await(5, TimeUnit.SECONDS));
            assertEquals(new String(reply), got.toString());
            assertEquals("question then closed", peer.get(5, TimeUnit.SECONDS));
        }
    }

    @Test
    void writeStepsReachTheSink() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteSink sink = out::write;
        // An empty array writes nothing, so the stream starts with "raw;".
        new ByteArrayWriteCommand(new byte[0], sink).execute();
        new ByteArrayWriteCommand("raw;".getBytes(), sink).execute();
        Owner owner = new Owner() {
            public String getSql() {
                return "SELECT ? , '?', ? WHERE n = ?";
            }

            public Object[] getParams() {
                return new Object[] {"it's", null, 5};
            }
        };
        PayloadCommand cmd = new PayloadCommand(owner, new Session(null, sink));
        cmd.execute();
        assertEquals(-1, cmd.getLength());
        // Each ? outside quotes becomes a literal: 'it's' doubles its quote, null becomes NULL, 5
        // stays bare; the quoted '?' is left as is.
        assertEquals("raw;SELECT 'it''s' , '?', NULL WHERE n = 5", out.toString());
    }
}
