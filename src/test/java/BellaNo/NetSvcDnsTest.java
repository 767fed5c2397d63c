package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** DnsMxLookup against a small DNS responder on a loopback UDP port. */
class NetSvcDnsTest implements MxRecordListener {
    DatagramSocket dns;
    final List<String> records = new ArrayList<>();

    /** Answers MX queries for example.com with three records, refuses other names. */
    @BeforeEach
    void startResponder() throws Exception {
        dns = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            byte[] buf = new byte[512];
            while (!dns.isClosed()) {
                try {
                    DatagramPacket q = new DatagramPacket(buf, buf.length);
                    dns.receive(q);
                    int end = 12;
                    while (buf[end] != 0)
                        end += buf[end] + 1;
                    end += 5;
                    String name = new String(buf, 13, end - 18).replaceAll("[\\x00-\\x1f]", ".");
                    boolean known = name.equals("example.com");
                    ByteArrayOutputStream r = new ByteArrayOutputStream();
                    r.write(buf, 0, 2);
                    r.write(new byte[] {(byte) 0x81, (byte) (known ? 0x80 : 0x85), 0, 1, 0, (byte) (known ? 3 : 0), 0, 0, 0, 0});
                    r.write(buf, 12, end - 12);
                    for (int i = 0; known && i < 3; i++) {
                        String host = "mx" + i;
                        int pref = new int[] {20, 5, 10}[i];
                        r.write(new byte[] {(byte) 0xC0, 12, 0, 15, 0, 1, 0, 0, 1, 44, 0, (byte) (host.length() + 5), 0, (byte) pref,
                            (byte) host.length()});
                        r.write(host.getBytes());
                        r.write(new byte[] {(byte) 0xC0, 12});
                    }
                    dns.send(new DatagramPacket(r.toByteArray(), r.size(), q.getSocketAddress()));
                } catch (Exception e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @AfterEach
    void stop() {
        dns.close();
    }

    public void onMxRecord(int id, String domain, String exchange, int pref, int ttl, int rcode, String status, boolean noLock) {
        synchronized (records) {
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
        d.setTimeout(2);
        return d;
    }

    @Test
    void everyRecordReachesTheListenerBeforeQueryReturns() {
        DnsMxLookup d = lookup(dns.getLocalPort());
        d.query("user@example.com");
        synchronized (records) {
            assertEquals(List.of("example.com mx0.example.com 20 300 0 OK", "example.com mx1.example.com 5 300 0 OK",
                "example.com mx2.example.com 10 300 0 OK"), records);
        }
        assertEquals("mx1.example.com", d.getResult());
        records.clear();
        d.query("other.org");
        assertEquals(List.of("other.org  0 0 5 Refused"), records);
        assertEquals("", d.getResult());
    }

    @Test
    void noAnswerTimesOut() throws Exception {
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            DnsMxLookup d = lookup(silent.getLocalPort());
            d.setTimeout(1);
            CipherException e = assertThrows(CipherException.class, () -> d.query("example.com"));
            assertEquals(201, e.getErrorCode());
            d.setServerPort(dns.getLocalPort());
            d.query("example.com");
            assertEquals("mx1.example.com", d.getResult());
        }
    }

    @Test
    void unreachableServerEndsTheWaitAtOnce() throws Exception {
        DatagramSocket gone = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        int port = gone.getLocalPort();
        gone.close();
        DnsMxLookup d = lookup(port);
        long t = System.currentTimeMillis();
        d.query("example.com");
        assertTrue(System.currentTimeMillis() - t < 1500);
        assertEquals(List.of("error 301"), records);
    }
}
