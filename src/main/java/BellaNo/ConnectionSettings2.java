package BellaNo;

/**
 * Connection settings. Each string value lives in its own TextBuffer holder.
 */
public class ConnectionSettings2 implements Cloneable
{

	private int kind;
	private TextBuffer host = new TextBuffer();
	private boolean connected;
	private TextBuffer user = new TextBuffer();
	private TextBuffer password = new TextBuffer();
	private TextBuffer certificate = new TextBuffer();
	private TextBuffer certPassword = new TextBuffer();
	private TextBuffer certSubject = new TextBuffer();
	private TextBuffer serverCert = new TextBuffer();
	private TextBuffer fingerprint = new TextBuffer();
	private TextBuffer firewallHost = new TextBuffer();
	private TextBuffer firewallUser = new TextBuffer();
	private long timeout;
	private int verbosity;

	public ConnectionSettings2()
	{
		// A new object starts in the same state reset leaves.
		reset();
	}

	/**
	 * Numbers go to zero and connected to false. The holders are cleared, not replaced.
	 */
	public void reset()
	{
		kind = 0;
		connected = false;
		timeout = 0;
		verbosity = 0;

		host.clear();
		user.clear();
		password.clear();
		certificate.clear();
		certPassword.clear();
		certSubject.clear();
		serverCert.clear();
		fingerprint.clear();
		firewallHost.clear();
		firewallUser.clear();
	}

	/**
	 * @return the kind
	 */
	public int getKind()
	{
		return kind;
	}

	/**
	 * @param kind the kind to set
	 */
	public void setKind(int kind)
	{
		this.kind = kind;
	}

	/**
	 * @return the host
	 */
	public String getHost()
	{
		return host.get();
	}

	/**
	 * @param host the host to set
	 */
	public void setHost(String host)
	{
		this.host.set(host);
	}

	/**
	 * @return the connected
	 */
	public boolean isConnected()
	{
		return connected;
	}

	/**
	 * @param connected the connected to set
	 */
	public void setConnected(boolean connected)
	{
		this.connected = connected;
	}

	/**
	 * @return the user
	 */
	public String getUser()
	{
		return user.get();
	}

	/**
	 * @param user the user to set
	 */
	public void setUser(String user)
	{
		this.user.set(user);
	}

	/**
	 * @return the password
	 */
	public String getPassword()
	{
		return password.get();
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password)
	{
		this.password.set(password);
	}

	/**
	 * @return the certificate
	 */
	public String getCertificate()
	{
		return certificate.get();
	}

	/**
	 * @param certificate the certificate to set
	 */
	public void setCertificate(String certificate)
	{
		this.certificate.set(certificate);
	}

	/**
	 * @return the certPassword
	 */
	public String getCertPassword()
	{
		return certPassword.get();
	}

	/**
	 * @param certPassword the certPassword to set
	 */
	public void setCertPassword(String certPassword)
	{
		this.certPassword.set(certPassword);
	}

	/**
	 * @return the certSubject
	 */
	public String getCertSubject()
	{
		return certSubject.get();
	}

	/**
	 * @param certSubject the certSubject to set
	 */
	public void setCertSubject(String certSubject)
	{
		this.certSubject.set(certSubject);
	}

	/**
	 * @return the serverCert
	 */
	public String getServerCert()
	{
		return serverCert.get();
	}

	/**
	 * @param serverCert the serverCert to set
	 */
	public void setServerCert(String serverCert)
	{
		this.serverCert.set(serverCert);
	}

	/**
	 * @return the fingerprint
	 */
	public String getFingerprint()
	{
		return fingerprint.get();
	}

	/**
	 * @param fingerprint the fingerprint to set
	 */
	public void setFingerprint(String fingerprint)
	{
		this.fingerprint.set(fingerprint);
	}

	/**
	 * @return the firewallHost
	 */
	public String getFirewallHost()
	{
		return firewallHost.get();
	}

	/**
	 * @param firewallHost the firewallHost to set
	 */
	public void setFirewallHost(String firewallHost)
	{
		this.firewallHost.set(firewallHost);
	}

	/**
	 * @return the firewallUser
	 */
	public String getFirewallUser()
	{
		return firewallUser.get();
	}

	/**
	 * @param firewallUser the firewallUser to set
	 */
	public void setFirewallUser(String firewallUser)
	{
		this.firewallUser.set(firewallUser);
	}

	/**
	 * @return the timeout
	 */
	public long getTimeout()
	{
		return timeout;
	}

	/**
	 * @param timeout the timeout to set
	 */
	public void setTimeout(long timeout)
	{
		this.timeout = timeout;
	}

	/**
	 * @return the verbosity
	 */
	public int getVerbosity()
	{
		return verbosity;
	}

	/**
	 * @param verbosity the verbosity to set
	 */
	public void setVerbosity(int verbosity)
	{
		this.verbosity = verbosity;
	}

	/**
	 * super.clone copies fields shallowly. The clone shares every TextBuffer holder with the
	 * original, so setting a string on either changes both.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	/**
	 * Copies values through the getters and setters, so each object keeps its own holders, unlike
	 * clone. Covers every field reset touches.
	 */
	public void copyFrom(ConnectionSettings2 from)
	{
		setKind(from.getKind());
		setHost(from.getHost());
		setConnected(from.isConnected());
		setUser(from.getUser());
		setPassword(from.getPassword());
		setCertificate(from.getCertificate());
		setCertPassword(from.getCertPassword());
		setCertSubject(from.getCertSubject());
		setServerCert(from.getServerCert());
		setFingerprint(from.getFingerprint());
		setFirewallHost(from.getFirewallHost());
		setFirewallUser(from.getFirewallUser());
		setTimeout(from.getTimeout());
		setVerbosity(from.getVerbosity());
	}

}
