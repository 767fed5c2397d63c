/*
 * Sets up a JSSE TLS socket layered over an already connected socket, filling in the hooks of
 * BaseTlsConnector. connectTls builds or reuses an SSLContext and lazily creates key managers that
 * expose the inherited identity and trust managers that wrap the platform ones. It then creates
 * the SSLSocket and seeds a reusable session into the JSSE session cache. enableProtocols narrows
 * the socket to the requested versions it supports and sets ALPN. SystemTrustManager layers
 * pinned-certificate, OCSP/CRL, additional-trust and prompt decisions over the platform verdict.
 */
package BellaNo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.KeyStore;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/*
 * Internal use class.
 */
class TlsConnector extends BaseTlsConnector {
	/**
	 * Kept for later connectTls calls while a reusable session is passed; clearContext drops it so
	 * the next connect builds a fresh one.
	 */
	private SSLContext sslContext;
	/**
	 * Built lazily on first connect and kept across clearContext; null means no client key
	 * material is offered.
	 */
	private KeyManager[] keyManagers;
	private X509TrustManager[] trustManagers;
	
	
	TlsConnector(ConnectionParams params, Object loggerProvider) throws Exception {
		super(params, loggerProvider);
		try {
			// On failure both trust algorithm fields keep their prior values.
			defaultTrustAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			trustAlgorithm = defaultTrustAlgorithm;
		}
		catch (Exception e) {
			// ignore
		}
		// Any failure creating or initializing this context is swallowed.
		try {
			SSLContext context = SSLContext.getInstance(protocol);
			context.init(null, null, null);
		}
		catch (Exception e) {
			// ignore
		}
	} 
	
	@Override
	protected void initKeyManagers() {
		// Without an identity no key manager is installed, so no certificate can be presented.
		if (identity != null) {
			keyManagers = new X509KeyManager[] {
				new KeyManagerAdapter()
			};
		}
		else
			keyManagers = null;
	}
	
	@Override
	protected void initTrustManagers() throws CipherException {
		try {
			// Reset first so that a failure leaves it null and the next connectTls retries this
			// initialization.
			trustManagers = null;
			// An empty trustProvider lets JCA pick the highest-priority provider offering the
			// algorithm.
			TrustManagerFactory factory = (trustProvider.length() == 0) ? TrustManagerFactory.getInstance(trustAlgorithm) :
				TrustManagerFactory.getInstance(trustAlgorithm, trustProvider);
			// A null KeyStore makes the factory load the platform's default trust material.
			factory.init((KeyStore)null);
			TrustManager[] tms = factory.getTrustManagers();
			trustManagers = new X509TrustManager[tms.length];
			for (int i = 0; i < tms.length; i++) {
				// The cast assumes each returned manager is X509; a ClassCastException would
				// surface as CipherException.
				trustManagers[i] = new SystemTrustManager((X509TrustManager)tms[i]);
			}
		}
		catch (Exception e) {
			throw new CipherException(e);
		}
	}
	
	@Override
	protected void clearContext() {
		sslContext = null;
	}
	
	
	@Override
	protected Object getContext() {
		return sslContext;
	}
	
	@Override
	protected void setContext(Object context) {
		sslContext = (SSLContext)context;
	}
	
	/**
	 * Builds the context if needed and creates the TLS socket over the given socket; every failure
	 * goes to notifyError, and complete() runs in every case.
	 */
	@Override
	protected void connectTls(Socket socket, String targetHost, boolean includeSNI, Object sslSession, boolean disableAutoclose) throws CipherException {
		try {
			// A passed session is dropped if it is no longer valid, so a fresh context is built
			// below.
			if (sslSession != null && (sslSession instanceof SSLSession)) {
				SSLSession session = (SSLSession)sslSession;
				if (!session.isValid()) {
					sslSession = null;
					log("Skip reusing the previous SSLSession, the previous session is invalid");
				}
				else if (!includeSNI) {
					// Without SNI the session is matched by remote address: its host name, or its
					// IP text when the name is empty, must equal the session's peer host.
					SocketAddress addr = socket.getRemoteSocketAddress();
					if (addr instanceof InetSocketAddress) {
						InetSocketAddress isa = (InetSocketAddress)addr;
						String host = isa.getHostName();
						if (host == null || host.length() == 0) {
							host = isa.getAddress().getHostAddress();
						}
						if (host == null)
							host = "";
						
						if (!host.equals(session.getPeerHost())) {
							sslSession = null;
							log("Skip reusing the previous SSLSession, the previous session is for \"" + session.getPeerHost() + "\", the current session is for \"" + host + "\"");
						}
					}
				}
			}
			
			// The existing context is kept only when a session is reused, because that session
			// belongs to the context that created it.
			if (sslSession == null || sslContext == null) {
				// An empty or "*" provider means the default provider, except that FIPS mode
				// demands BCJSSE and fails without it.
				if (sslProvider.length() == 0 || sslProvider.equals("*")) {
					if (fipsEnabled) {
						try {
							sslContext = SSLContext.getInstance(protocol, "BCJSSE");
						}
						catch (NoSuchProviderException ex) {
							throw new CipherException("The required FIPS SSL provider 'BCJSSE' could not be found.");
						}
					}
					else
						sslContext = SSLContext.getInstance(protocol);
				}
				else
					sslContext = SSLContext.getInstance(protocol, sslProvider);
				
				if (this.keyManagers == null)
					initKeyManagers();
				if (this.trustManagers == null)
					initTrustManagers();
				
				// In FIPS mode randomness comes from the BCFIPS DEFAULT generator; null lets the
				// context use its default source.
				sslContext.init(keyManagers, trustManagers, fipsEnabled ? SecureRandom.getInstance("DEFAULT", "BCFIPS") : null);
			}
			
			// Without a usable target host name, the peer's IP text is passed to the socket
			// factory instead.
			if (targetHost == null || targetHost.trim().length() == 0)
				targetHost = socket.getInetAddress().getHostAddress();			
			int sPort = socket.getPort();
			log("Creating SSL socket.");
			
			// The factory's autoClose flag decides whether closing the TLS socket also closes the
			// given socket.
			socketTls = (SSLSocket)sslContext.getSocketFactory().createSocket(socket, targetHost, sPort, !disableAutoclose);
			if (sslSession != null && (sslSession instanceof SSLSession)) {
				try {
					SSLSession session = (SSLSession)sslSession;
					SSLSessionContext sessionContext = session.getSessionContext();
					sessionContext.setSessionCacheSize(100);
					Field sessionHostPortCacheField = sessionContext.getClass().getDeclaredField("sessionHostPortCache");
					sessionHostPortCacheField.setAccessible(true);
					Object sessionHostPortCache = sessionHostPortCacheField.get(sessionContext);
					Method putMethod = sessionHostPortCache.getClass().getDeclaredMethod("put", new Class[] {Object.class, Object.class});
					putMethod.setAccessible(true);
					
					String ipKey = String.format("%s:%s", socket.getInetAddress().getHostAddress(), String.valueOf(socket.getPort()));
					String hostKey = String.format("%s:%s", socket.getInetAddress().getHostName(), String.valueOf(socket.getPort())).toLowerCase();
					
					putMethod.invoke(sessionHostPortCache, new Object[] {ipKey, session});
					putMethod.invoke(sessionHostPortCache, new Object[] {hostKey, session});
				}
				catch (NoSuchFieldException e) {
					// ignore session cache
					log("Failed to add session cache: No field sessionHostPortCache in SSLSessionContext");
				}
				catch (Exception e) {
					// Cache failures are only logged; connection setup continues.
					log("Failed to add session cache: " + e.getMessage());
				}
			}
		}
		catch (Exception e) {
			// Wrapped as CipherException; execution then falls through to complete().
			notifyError(new CipherException(e));
		}
		
		complete();
	}
	
	@Override
	protected void enableProtocols(boolean includeSNI) {
		// Keeps each protocol selected in protocolMask that the socket also supports, logging each
		// requested one it lacks.
		super.enableProtocols(includeSNI);
		String[] sslctxProtocols = socketTls.getSupportedProtocols();
		Vector validProtocols = new Vector();
		StringBuilder sb = new StringBuilder();
		int pLen = 0;
		for (int i = 0; i < protocolFlags.length; i++) {
			if ((protocolMask & protocolFlags[i]) != 0) {
				// pLen records the buffer length before the search, so an unchanged length means
				// no match. With TLSv1.2 and TLSv1.3 requested but only TLSv1.2 supported, TLSv1.3
				// is logged and only [TLSv1.2] is enabled.
				pLen = sb.length();
				for (int j = 0; j < sslctxProtocols.length; j++) {
					if (protocolNames[i].equals(sslctxProtocols[j])){
						validProtocols.addElement(protocolNames[i]);
						sb.append((sb.length() > 0) ? "; " + protocolNames[i] : protocolNames[i]);
						break;
					}
				}
				
				if (pLen == sb.length()) {
					log(protocolNames[i] + " is not supported in the current JRE.");
				}
			}
		}
		
		// None of the requested versions matched, so the enabled protocols are left untouched and
		// an error is reported.
		if (sb.length() == 0) {
			Exception e = new Exception("The specified TLS versions are not supported in this runtime environment.");
			notifyError(e);
			log(e.getMessage());
		}
		else {
			log("Enabling requested protocols [" + sb.toString() + "]");
			socketTls.setEnabledProtocols((String[])validProtocols.toArray(new String[validProtocols.size()]));	
			
			// ALPN is set by reflection, splitting alpnProtocols on commas and writing the names
			// back through the socket's SSLParameters; any failure is logged and reported.
			if (this.alpnProtocols.length() > 0) {			
				try {
					Class classSSLSocket = Class.forName("javax.net.ssl.SSLSocket");
					Method methoGetSSLParameters = classSSLSocket.getDeclaredMethod("getSSLParameters", new Class[] {});
					Object parameters = methoGetSSLParameters.invoke(socketTls, new Object[] {});
					Class classSSLParameters = Class.forName("javax.net.ssl.SSLParameters");
					Method methoSetApplicationProtocols = classSSLParameters.getDeclaredMethod("setApplicationProtocols", new Class[] {String[].class});
					methoSetApplicationProtocols.invoke(parameters, new Object[] {Strings.split(this.alpnProtocols, ",", true, false)});				
					Method methoSetSSLParameters = Class.forName("javax.net.ssl.SSLSocket").getDeclaredMethod("setSSLParameters", new Class[] {parameters.getClass()});
					methoSetSSLParameters.invoke(socketTls, new Object[] {parameters});
				}
				catch (Exception e) {
					log("Error on set ALPN extension: " + e.getMessage());
					notifyError(e);
				}
			}
		}
	}
	
	/**
	 * Reports whether the default context lists "TLSv1.3" among its supported protocols. In FIPS
	 * mode the BCJSSE "Default" context is asked instead.
	 */
	public static boolean isTls13Supported() {
		try {
			Method method = null;
			Object context = null;
			if (FipsConfig.fipsEnabled)
				context = SSLContext.getInstance("Default", "BCJSSE");
			else {
				method = SSLContext.class.getDeclaredMethod("getDefault", new Class[] {});	
				context = method.invoke(null, new Object[] {});
			}
			method = SSLContext.class.getDeclaredMethod("getSupportedSSLParameters", new Class[] {});
			Object parameters = method.invoke(context, new Object[] {});
			method = parameters.getClass().getDeclaredMethod("getProtocols", new Class[] {});
			String[] protocols = (String[])method.invoke(parameters, new Object[] {});
			for (int i = 0; i < protocols.length; i++) {
				if (Strings.textEquals(protocols[i], "TLSv1.3"))
					return true;
			}
			return false;
		}
		catch (Exception e) {
			// A missing BCJSSE provider in FIPS mode raises error 202; every other failure just
			// answers false.
			if (FipsConfig.fipsEnabled && (e instanceof NoSuchProviderException)) {
				throw new CipherException(202, "TLS 1.3 is not supported with the platform SSL provider (BCJSSE could not be loaded).");
			}
			return false;
		}
	}
	
	/**
	 * Wraps a platform trust manager and lets the connector's settings and trust prompt override
	 * its verdict.
	 */
	class SystemTrustManager implements X509TrustManager {
		private X509TrustManager delegate;
		
		
		public SystemTrustManager(X509TrustManager delegate) {
			this.delegate = delegate;
		}
		
		/**
		 * Decides trust in order: platform check, pinned certificate, OCSP/CRL, additional trusted
		 * certificates, then the prompt, which gets the final say.
		 */
		private void verifyChain(X509Certificate[] chain, String authType, boolean isServer) throws CertificateException {
			String trustComment = null;
			CertificateException trustError = null;
			try {
				if (isServer) {
					delegate.checkServerTrusted(chain, authType);
				}
				else
					delegate.checkClientTrusted(chain, authType);
				trustComment = "Certificate is trusted by the system";
			}
			catch (CertificateException e) {
				trustError = e;
				trustComment = "Certificate is not trusted by the system because \"" + e.getMessage() + "\"";
			}
			
			String issuer = "";
			String certPem = "";
			String subject = "";	
			X509Certificate leaf = null;
			
			if (chain != null && chain.length > 0) {
				leaf = chain[0];
				certPem = toPem(leaf);
				subject = leaf.getSubjectDN().getName();
				issuer = leaf.getIssuerDN().toString();
				
				// A server leaf equal to trustedCert is accepted even though the platform rejected
				// it.
				if (isServer && trustError != null && leaf.equals(trustedCert)) {
					trustError = null;
					trustComment = "Certificate is trusted by the user";
				}
				
				// A failed revocation check sets an error even when the chain was already trusted;
				// the check is given the PEM of every chain certificate.
				if (ocspConfig.ocspCheck > 0 || ocspConfig.crlCheck > 0) {
					int connf = ocspConfig.getCheckFlags();
					Vector vCerts = new Vector();
					for (int i = 0; i < chain.length; i++)
						vCerts.add(toPem(chain[i]));
					
					String[] chainIssuerMatchedStatus = new String[1];
					String[] chainIssuerMatchedComments = new String[1];
					int ec = OcspVerifier.verify(new CertRef(7, certPem, "", "*"), vCerts, "", "", 0, "", "", chainIssuerMatchedStatus, chainIssuerMatchedComments, connf);
					if (ec == 0) {
						if (trustError == null)
							trustComment = "OCSP/CRL check OK.";
					}
					else {
						trustError = new CertificateException(trustComment = "OCSP/CRL check failed.");
					}
				}
				
				// Only for servers still untrusted: retries chain building with additionalTrust,
				// passing the chain without its leaf as intermediates. Success can also clear an
				// OCSP/CRL failure.
				if (isServer && trustError != null && !Codec.isEmpty(additionalTrust)) {
					Vector vCerts = new Vector();
					for (int i = 1; i < chain.length; i++) {
						vCerts.add(toPem(chain[i]));
					}
					
					String[] chainIssuerMatchedStatus = new String[1];
					String[] chainIssuerMatchedComments = new String[1];
					int ec = OcspVerifier.verify(new CertRef(7, certPem, "", "*"), vCerts, additionalTrust, "", 0, "", "", chainIssuerMatchedStatus, chainIssuerMatchedComments, 0);
					if (ec == 0) {
						trustError = null;
						trustComment = "Certificate is trusted by the additional trusted certificates.";
					}
					else {
						trustComment = "No certificate chain can be built with the additional trusted certificates.";
					}
				}
				
				// certPem then carries the whole chain in PEM into the prompt, not just the leaf.
				if (trustPrompt instanceof TrustPrompt && ((TrustPrompt)trustPrompt).allowsUserDecision()) {
					for (int i = 1; i < chain.length; i++) {
						certPem += "\r\n" + toPem(chain[i]);
					}
				}
			}
			
			// One-element array so the prompt can change the decision; it starts as the current
			// verdict.
			boolean[] allowTrustingSignCert = {trustError == null};
			TlsConnector.this.authType = authType;
			
			// The bytes derived from certPem are kept as the peer certificate reference before the
			// prompt runs.
			if (isServer) {
				byte[] der = Codec.toBytes(certPem);
				peerCertRef = new CertRef(der);
				promptServerTrust(der, subject, issuer, trustComment, allowTrustingSignCert);
			}
			else {
				promptClientTrust(Codec.toBytes(certPem), subject, issuer, trustComment, allowTrustingSignCert);
			}
			
			// When the final decision is a rejection, the recorded error is thrown, or a generic
			// one if there was none.
			if (allowTrustingSignCert[0] == false)
				throw (trustError != null) ? trustError : new CertificateException("Server not trusted by the user");
		}
		
		
		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			verifyChain(chain, authType, true);
		}
		
		
		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			verifyChain(chain, authType, false);
		}
		
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return delegate.getAcceptedIssuers();
		}
	}


	/**
	 * Presents the inherited identity as the only key source, reading it under the shared lock for
	 * alias choice.
	 */
	class KeyManagerAdapter implements X509KeyManager {

		/**
		 * Returns the identity's alias when its client key type ends with any requested type, e.g.
		 * request {"EC","RSA"} and a type ending in "RSA"; otherwise null.
		 */
		@Override
		public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
			synchronized (lock) {				
				if (identity != null) {
					String keyType = identity.getClientKeyType();
					for (int i = 0; i < keyTypes.length; i++) {
						if (keyType.endsWith(keyTypes[i])) {
							return identity.getAlias();
						}
					}					
					return null;
				}
				else
					return null;
			}
		}

		/**
		 * Same suffix match, against the single requested server key type.
		 */
		@Override
		public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
			synchronized (lock) {
				return (identity != null && identity.getServerKeyType().endsWith(keyType)) ? identity.getAlias() : null;				
			}
		}

		/**
		 * Ignores the alias; gives an empty chain without an identity and null, after reporting,
		 * if reading or casting fails.
		 */
		@Override
		public X509Certificate[] getCertificateChain(String alias) {
			X509Certificate[] chain = null;
			try {
				Certificate[] certs = (identity != null) ? identity.getCertificates() : null;
				chain = new X509Certificate[(certs != null) ? certs.length : 0];
				for (int i = 0; i < chain.length; i++) {
					chain[i] = (X509Certificate)certs[i];
				}
			}
			catch (Exception e) {
				notifyError(new CipherException(e));
				chain = null;
			}
			return chain;
		}

		/**
		 * No alias listing; selection goes only through the choose methods.
		 */
		@Override
		public String[] getClientAliases(String keyType, Principal[] issuers) {
			return null;
		}

		/**
		 * Ignores the alias; a failure is reported and yields null.
		 */
		@Override
		public PrivateKey getPrivateKey(String alias) {
			try {
				return (identity != null) ? identity.getPrivateKey() : null;
			}
			catch (Exception e) {
				notifyError(new CipherException(e));
			}
			return null;
		}

		@Override
		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return null;
		}		
	}
}
