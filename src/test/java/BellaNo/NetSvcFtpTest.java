package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.net.ssl.SSLContext;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPSClient;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FtpServer on loopback, driven by the commons-net FTP(S) client. */
class NetSvcFtpTest {
    @TempDir
    Path root;
    FtpServer server;
    final List<String> events = new ArrayList<>();
    String remoteRoot;

    /** The server's event target: accepts the password "secret" and roots the user at root (remote root remoteRoot when set). */
    FtpServer start(SSLContext tls) throws Exception {
        Object target = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {CatalogEventListener.class}, (p, m, a) -> {
            synchronized (events) {
                events.add(m.getName() + (a != null && a.length > 1 ? " " + a[1] : ""));
            }
            if (m.getName().equals("notifyTypeEvent")) {
                ((String[]) a[5])[0] = root.toString();
                if (remoteRoot != null)
                    ((String[]) a[6])[0] = remoteRoot;
                ((boolean[]) a[7])[0] = "secret".equals(a[4]);
            }
            return null;
        });
        server = new FtpServer(target, null);
        server.setLocalHost("127.0.0.1");
        server.setLocalPort(0);
        server.setSslContext(tls);
        server.setListening(true);
        return server;
    }

    @AfterEach
    void stop() throws Exception {
        if (server != null)
            server.setListening(false);
    }

    @Test
    void clientLogsInTransfersRenamesAndDeletes() throws Exception {
        start(null);
        FTPClient c = new FTPClient();
        c.connect("127.0.0.1", server.getLocalPort());
        assertTrue(c.getReplyString().startsWith("220 "));
        assertFalse(c.login("bob", "wrong"));
        assertEquals(530, c.getReplyCode());
        assertTrue(c.login("bob", "secret"));
        c.setFileType(FTP.BINARY_FILE_TYPE);
        byte[] data = new byte[200_000];
        new java.util.Random(7).nextBytes(data);

        c.enterLocalPassiveMode();
        assertTrue(c.storeFile("up.bin", new ByteArrayInputStream(data)));
        assertArrayEquals(data, Files.readAllBytes(root.resolve("up.bin")));
        assertTrue(c.makeDirectory("sub"));
        assertEquals(Arrays.asList("sub", "up.bin"), Arrays.asList(c.listNames()));
        assertEquals(data.length, c.listFiles("up.bin")[0].getSize());

        c.enterLocalActiveMode();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        assertTrue(c.retrieveFile("up.bin", got));
        assertArrayEquals(data, got.toByteArray());

        assertTrue(c.changeWorkingDirectory("sub"));
        assertEquals("/sub", c.printWorkingDirectory());
        assertTrue(c.rename("/up.bin", "moved.bin"));
        assertTrue(Files.exists(root.resolve("sub/moved.bin")));
        assertTrue(c.changeWorkingDirectory("../.."));
        assertEquals("/", c.printWorkingDirectory(), "no way above the root");
        assertTrue(c.deleteFile("sub/moved.bin"));
        assertFalse(Files.exists(root.resolve("sub/moved.bin")));
        c.logout();
        c.disconnect();
        synchronized (events) {
            assertTrue(events.contains("notifyForeignKeyEvent /up.bin"), events.toString());
            assertTrue(events.contains("notifyUniqueEvent /sub/moved.bin"), events.toString());
        }
    }

    @Test
    void remoteRootFromTheListenerMapsToTheLocalRoot() throws Exception {
        remoteRoot = "/home";
        start(null);
        FTPClient c = new FTPClient();
        c.connect("127.0.0.1", server.getLocalPort());
        assertTrue(c.login("bob", "secret"));
        assertEquals("/home", c.printWorkingDirectory());
        c.enterLocalPassiveMode();
        assertTrue(c.storeFile("in.txt", new ByteArrayInputStream("x".getBytes())));
        assertTrue(Files.exists(root.resolve("in.txt")));
        c.disconnect();
    }

    @Test
    void explicitTlsProtectsControlAndData() throws Exception {
        SecureCerts cert = new SecureCerts("localhost");
        start(cert.serverContext(cert));
        FTPSClient c = tlsClient();
        // this client opens a new TLS session for each data connection: refused by default
        assertFalse(c.storeFile("tls.txt", new ByteArrayInputStream("over tls".getBytes())));
        assertEquals(426, c.getReplyCode());
        c.disconnect();
        server.config("RequireReusePISSLSessionInDI=false");
        c = tlsClient();
        assertTrue(c.storeFile("tls.txt", new ByteArrayInputStream("over tls".getBytes())));
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        assertTrue(c.retrieveFile("tls.txt", got));
        assertEquals("over tls", got.toString());
        c.disconnect();
    }

    FTPSClient tlsClient() throws Exception {
        FTPSClient c = new FTPSClient(false);
        c.connect("127.0.0.1", server.getLocalPort());
        assertTrue(c.login("bob", "secret"));
        c.execPBSZ(0);
        c.execPROT("P");
        c.setFileType(FTP.BINARY_FILE_TYPE);
        c.enterLocalPassiveMode();
        return c;
    }

    @Test
    void overwriteRefusedWhenNotAllowed() throws Exception {
        start(null).setAllowOverwrite(false);
        Files.write(root.resolve("keep.txt"), "old".getBytes());
        FTPClient c = new FTPClient();
        c.connect("127.0.0.1", server.getLocalPort());
        assertTrue(c.login("bob", "secret"));
        c.enterLocalPassiveMode();
        assertFalse(c.storeFile("keep.txt", new ByteArrayInputStream("new".getBytes())));
        assertEquals("old", Files.readString(root.resolve("keep.txt")));
        server.setAllowActiveMode(false);
        assertEquals(502, c.port(java.net.InetAddress.getLoopbackAddress(), 40000));
        c.disconnect();
    }

    @Test
    void idleConnectionIsDropped() throws Exception {
        start(null).setIdleTimeout(1);
        try (Socket s = new Socket("127.0.0.1", server.getLocalPort())) {
            s.setSoTimeout(5000);
            InputStream in = s.getInputStream();
            while (in.read() != '\n') {
            }
            long t = System.currentTimeMillis();
            assertEquals(-1, in.read());
            assertTrue(System.currentTimeMillis() - t >= 900);
        }
    }
}
