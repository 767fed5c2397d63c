/*
 * Tests the MX lookup against a local DNS server and against bare loopback sockets acting as a
 * hand-made, silent or closed server. The test class is itself the lookup's listener: each MX
 * record callback and each error becomes one text line in records. The tests compare those lines
 * and the lookup's result, which is the preferred exchange or empty. The test that needs the local
 * server is skipped, not failed, when nothing answers on its port.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * DnsMxLookup against the dnsmasq that .ci/run starts on 127.0.0.1:5353 with the MX records
 * example.com: mx20.example.com 20, mx5.example.com 5, mx10.example.com 10 (TTL 300), no upstream;
 * the time-out and the unreachable server use bare loopback sockets.
 */
class NetSvcDnsTest implements MxRecordListener {
    static final int DNSMASQ_PORT = 5353;
    /**
     * The callbacks add to this list while holding its lock.
     */
    final List<String> records = new ArrayList<>();

    public void onMxRecord(int id, String domain, String exchange, int pref, int ttl, int rcode, String status, boolean noLock) {
        synchronized (records) {
            // Line format: domain, exchange, preference, ttl, rcode, status.
            records.add(domain + " " + exchange + " " + pref + " " + ttl + " " + rcode + " " + status);
        }
    }

    public void onError(int code, String message) {
        synchronized (records) {
            records.add("error " + code);
        }
    }

    DnsMxLookup lookup(int port) {
        DnsMxLookup d = new DnsMxLookup(this, null);
        d.setRemoteHost("127.0.0.1");
        d.setServerPort(port);
        // 2 is the timeout for every test here except the time-out test, which lowers it to 1.
        d.setTimeout(2);
        return d;
    }

    /** True when something on 127.0.0.1:5353 answers a DNS query. */
    static boolean dnsmasqRunning() {
        byte[] q = {0, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 7, 'e', 'x', 'a', 'm', 'p', 'l', 'e', 3, 'c', 'o', 'm', 0, 0, 15, 0, 1};
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Waits at most one second; a time-out or any other failure means no server is
            // running.
            s.setSoTimeout(1000);
            s.send(new DatagramPacket(q, q.length, InetAddress.getLoopbackAddress(), DNSMASQ_PORT));
            s.receive(new DatagramPacket(new byte[512], 512));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    void dnsmasqRecordsReachTheListenerAndThePreferredExchangeWins() {
        // Skipped rather than failed when the server is absent.
        Assumptions.assumeTrue(dnsmasqRunning(), "dnsmasq is not running on 127.0.0.1:" + DNSMASQ_PORT + " (.ci/run starts it)");
        DnsMxLookup d = lookup(DNSMASQ_PORT);
        d.query("user@example.com");
        synchronized (records) {
            // The three records may come in any order, so they are compared as a set.
            assertEquals(3, records.size());
            assertEquals(Set.of("example.com mx20.example.com 20 300 0 OK", "example.com mx5.example.com 5 300 0 OK",
                "example.com mx10.example.com 10 300 0 OK"), new HashSet<>(records));
        }
        // The result is the exchange with the lowest preference value, 5.
        assertEquals("mx5.example.com", d.getResult());
        records.clear();
        // A domain the server has no data for and cannot forward comes back with rcode 5, Refused,
        // no exchange and an empty result.
        d.query("other.org");
        assertEquals(List.of("other.org  0 0 5 Refused"), records);
        assertEquals("", d.getResult());
    }

    @Test
    void answerWithoutMxRecordsIsReportedAsNoMailServers() throws Exception {
        // A one-shot server: it answers the first query, and then its thread ends.
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                try {
                    DatagramPacket p = new DatagramPacket(new byte[512], 512);
                    server.receive(p);
                    // the question echoed back as a response with one CNAME answer (type 5)
                    byte[] r = Arrays.copyOf(p.getData(), p.getLength() + 14);
                    r[2] = (byte) 0x81;
                    r[3] = (byte) 0x80;
                    // Byte 7 is the low byte of the answer count, set to 1 for the answer appended
                    // below.
                    r[7] = 1;
                    // The answer points back to the question name and fills the 14 bytes that
                    // copyOf added.
                    byte[] cname = {(byte) 0xC0, 12, 0, 5, 0, 1, 0, 0, 0, 60, 0, 2, (byte) 0xC0, 12};
                    System.arraycopy(cname, 0, r, p.getLength(), cname.length);
                    server.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                } catch (Exception e) {
                }
            });
            // Daemon, so a thread still waiting cannot keep the JVM alive.
            t.setDaemon(true);
            t.start();
            DnsMxLookup d = lookup(server.getLocalPort());
            d.query("alias.example.org");
            // An answer with no MX records is not an error: the listener gets one line with code
            // 100 and the No mail servers status.
            assertEquals(List.of("alias.example.org  0 0 100 No mail servers were found."), records);
            assertEquals("", d.getResult());
        }
    }

    @Test
    void noAnswerTimesOutAndFreesTheLookup() throws Exception {
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            DnsMxLookup d = lookup(silent.getLocalPort());
            // Lowered to 1 so the expected failure comes quickly.
            d.setTimeout(1);
            CipherException e = assertThrows(CipherException.class, () -> d.query("example.com"));
            assertEquals(201, e.getErrorCode());
            // A second query must fail with the same time-out code, which shows the first one left
            // the lookup ready for reuse.
            e = assertThrows(CipherException.class, () -> d.query("example.com"));
            assertEquals(201, e.getErrorCode());
        }
    }

    @Test
    void unreachableServerEndsTheWaitAtOnce() throws Exception {
        // Binding and then closing gives a loopback port with nothing listening.
        DatagramSocket gone = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        int port = gone.getLocalPort();
        gone.close();
        DnsMxLookup d = lookup(port);
        long t = System.currentTimeMillis();
        d.query("example.com");
        // Finishes within 1.5 seconds although the timeout is 2, so the unreachable port ends the
        // wait early.
        assertTrue(System.currentTimeMillis() - t < 1500);
        // Unlike the time-out, this failure reaches onError as code 301 instead of being thrown.
        assertEquals(List.of("error 301"), records);
    }
}
