package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** TlsConnector against a JDK TLS server on loopback that answers 1 when the client sent a certificate. */
class SecureTlsTest {
    static SecureCerts server;
    static SecureCerts client;
    static SSLServerSocket listener;

    @BeforeAll
    static void start() throws Exception {
        server = new SecureCerts("localhost");
        client = new SecureCerts("tls-client");
        listener = (SSLServerSocket) server.serverContext(client).getServerSocketFactory().createServerSocket(0, 10, InetAddress.getLoopbackAddress());
        listener.setWantClientAuth(true);
        Thread t = new Thread(() -> {
            while (!listener.isClosed()) {
                try {
                    SSLSocket s = (SSLSocket) listener.accept();
                    new Thread(() -> {
                        try (s) {
                            s.startHandshake();
                            boolean certSent;
                            try {
                                certSent = s.getSession().getPeerCertificates().length > 0;
                            } catch (Exception e) {
                                certSent = false;
                            }
                            s.getOutputStream().write(certSent ? 1 : 0);
                            s.getInputStream().read();
                        } catch (Exception e) {
                            // client refused the handshake
                        }
                    }).start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @AfterAll
    static void stop() throws Exception {
        listener.close();
    }

    static SSLSocket connect(ConnectionParams p) throws Exception {
        return new TlsConnector(p, null).startTls(new Socket("127.0.0.1", listener.getLocalPort()), "localhost", null);
    }

    static int answer(SSLSocket s) throws Exception {
        InputStream in = s.getInputStream();
        return in.read();
    }

    @Test
    void trustRulesVersionsAndClientCertificate() throws Exception {
        // Platform trust: the self-signed server is refused with the platform's reason.
        CipherException e = assertThrows(CipherException.class, () -> connect(new ConnectionParams()));
        assertTrue(e.getMessage().contains("PKIX"), e.getMessage());

        // Pinned certificate, default versions: TLS 1.3; closing the TLS socket closes the plain one.
        ConnectionParams pinned = new ConnectionParams();
        pinned.serverCert = server.certPem();
        Socket plain = new Socket("127.0.0.1", listener.getLocalPort());
        SSLSocket s = new TlsConnector(pinned, null).startTls(plain, "localhost", null);
        assertEquals("TLSv1.3", s.getSession().getProtocol());
        assertEquals(0, answer(s));
        s.close();
        assertTrue(plain.isClosed());

        // Another certificate pinned: refused.
        ConnectionParams other = new ConnectionParams();
        other.serverCert = client.certPem();
        assertThrows(CipherException.class, () -> connect(other));

        // Accept-all and the version mask 4 (TLS 1.2 only).
        ConnectionParams any = new ConnectionParams();
        any.serverCert = "*";
        any.protocolMask = 4;
        try (SSLSocket s2 = connect(any)) {
            assertEquals("TLSv1.2", s2.getSession().getProtocol());
        }

        // A client certificate from a PEM blob (certificate and key) reaches the server.
        ConnectionParams withCert = new ConnectionParams();
        withCert.serverCert = "*";
        withCert.clientCert = new CertRef(7, client.certPem() + client.keyPem(), "", "*");
        try (SSLSocket s3 = connect(withCert)) {
            assertEquals(1, answer(s3));
        }
    }

    @Test
    void userPromptSeesTheReasonAndDecides() throws Exception {
        String[] seen = new String[2];
        boolean[] decision = {true};
        ConnectionParams p = new ConnectionParams();
        p.trustPrompt = new TrustPrompt() {
            public boolean allowsUserDecision() {
                return true;
            }

            public void verify(boolean isServer, byte[] pem, String subject, String issuer, String status, boolean[] accept) {
                seen[0] = subject;
                seen[1] = status;
                accept[0] = decision[0];
            }
        };
        try (SSLSocket s = connect(p)) {
            assertEquals(0, answer(s));
        }
        assertEquals("CN=localhost", seen[0]);
        assertTrue(seen[1].startsWith("Certificate is not trusted by the system because"), seen[1]);

        decision[0] = false;
        assertThrows(CipherException.class, () -> connect(p));
    }
}
