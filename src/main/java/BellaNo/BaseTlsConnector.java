package BellaNo;

import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * Starts TLS over a connected socket with the settings of a ConnectionParams. The subclass builds
 * the context and the TLS socket (connectTls) and may override enableProtocols; trust decisions
 * end in promptServerTrust/promptClientTrust.
 */
abstract class BaseTlsConnector {
    protected String defaultTrustAlgorithm = "PKIX";
    protected String trustAlgorithm = "PKIX";
    protected String protocol = "TLS";
    protected String trustProvider = "";
    protected String sslProvider = "";
    protected String alpnProtocols;
    protected String additionalTrust;
    protected String authType = "";
    protected boolean fipsEnabled = FipsConfig.fipsEnabled;
    protected CertRef identity;
    protected SSLSocket socketTls;
    protected int[] protocolFlags = {1, 2, 4, 8};
    protected String[] protocolNames = {"TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3"};
    protected int protocolMask;
    /** The pinned server certificate, or null. */
    protected X509Certificate trustedCert;
    protected ConnectionParams ocspConfig;
    protected Object trustPrompt;
    /** The last server certificate seen. */
    protected CertRef peerCertRef;
    protected final Object lock = new Object();

    private final boolean acceptAnyServer;
    private final boolean includeSni;
    private final Object logger;
    private String targetHost;
    private Exception error;

    /** logger: a ConnectionHolder that gets the TLS log lines, or null. */
    protected BaseTlsConnector(ConnectionParams params, Object logger) throws Exception {
        this.logger = logger;
        acceptAnyServer = "*".equals(params.serverCert);
        if (!Codec.isEmpty(params.serverCert) && !acceptAnyServer)
            trustedCert = (X509Certificate) new CertRef(Codec.toBytes(params.serverCert)).getCertificates()[0];
        identity = params.clientCert;
        protocolMask = params.protocolMask;
        alpnProtocols = params.alpn == null ? "" : params.alpn;
        additionalTrust = params.additionalTrust;
        trustPrompt = params.trustPrompt;
        includeSni = params.includeSni;
        ocspConfig = params;
    }

    protected abstract void initKeyManagers();

    protected abstract void initTrustManagers() throws CipherException;

    protected abstract void clearContext();

    protected abstract Object getContext();

    protected abstract void setContext(Object context);

    protected abstract void connectTls(Socket socket, String targetHost, boolean includeSNI, Object sslSession, boolean disableAutoclose) throws CipherException;

    /**
     * Runs the TLS handshake over socket and returns the TLS socket; closing it closes socket.
     * session: an earlier SSLSession to resume, or null. A refused certificate fails with the
     * reason.
     */
    public SSLSocket startTls(Socket socket, String host, Object session) throws CipherException {
        synchronized (lock) {
            error = null;
        }
        targetHost = host;
        connectTls(socket, host, includeSni, session, false);
        throwError();
        enableProtocols(includeSni);
        throwError();
        try {
            socketTls.startHandshake();
        } catch (IOException e) {
            try {
                socketTls.close();
            } catch (IOException ignored) {
                // already failed
            }
            throw new CipherException(e);
        }
        log("TLS handshake complete: " + socketTls.getSession().getProtocol() + ", " + socketTls.getSession().getCipherSuite());
        return socketTls;
    }

    /** Sends the target host name (SNI) when asked and when it is a name, not an address. */
    protected void enableProtocols(boolean includeSNI) {
        if (includeSNI && targetHost != null && targetHost.matches(".*[A-Za-z].*") && targetHost.indexOf(':') < 0) {
            SSLParameters p = socketTls.getSSLParameters();
            p.setServerNames(Collections.singletonList(new SNIHostName(targetHost)));
            socketTls.setSSLParameters(p);
        }
    }

    protected void log(String message) {
        if (logger instanceof ConnectionHolder)
            ((ConnectionHolder) logger).log(4, Messages.SSL, "{0}", message);
    }

    /** Records the first error of a startTls run. */
    protected void notifyError(Exception e) {
        synchronized (lock) {
            if (error == null)
                error = e;
        }
        log("Error: " + CipherException.messageOf(e));
    }

    protected void complete() {
        log("TLS socket " + (socketTls != null ? "created." : "not created."));
    }

    protected String toPem(X509Certificate cert) {
        try {
            return "-----BEGIN CERTIFICATE-----\r\n" + Base64.getMimeEncoder().encodeToString(cert.getEncoded())
                    + "\r\n-----END CERTIFICATE-----";
        } catch (Exception e) {
            return "";
        }
    }

    /** ServerCert "*" accepts any server; then the trust prompt, if any, decides. */
    protected void promptServerTrust(byte[] certPem, String subject, String issuer, String status, boolean[] accept) {
        if (acceptAnyServer)
            accept[0] = true;
        prompt(true, certPem, subject, issuer, status, accept);
    }

    protected void promptClientTrust(byte[] certPem, String subject, String issuer, String status, boolean[] accept) {
        prompt(false, certPem, subject, issuer, status, accept);
    }

    private void prompt(boolean server, byte[] certPem, String subject, String issuer, String status, boolean[] accept) {
        if (trustPrompt instanceof TrustPrompt)
            ((TrustPrompt) trustPrompt).verify(server, certPem, subject, issuer, status, accept);
        log((server ? "Server" : "Client") + " certificate [" + subject + "]: " + status + (accept[0] ? ". Accepted." : ". Rejected."));
    }

    private void throwError() throws CipherException {
        Exception e;
        synchronized (lock) {
            e = error;
        }
        if (e instanceof CipherException)
            throw (CipherException) e;
        if (e != null)
            throw new CipherException(e);
    }
}
