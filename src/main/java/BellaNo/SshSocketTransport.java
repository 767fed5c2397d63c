/*
 * Byte stream carried over an SSH session with forwarding. connect configures the session from
 * connection properties (firewall, SSH authentication, optional explicit SSL and extra config
 * lines) and then opens it. Outgoing bytes collect in a send queue until flush sends them in one
 * call. Incoming bytes arrive through the onData callback into a receive queue, and read waits on
 * a shared lock until data is there or the timeout passes. close disconnects and drops the
 * session, after which isConnected reports false.
 */
package BellaNo;

public class SshSocketTransport extends AbstractStream implements Connectable
{

	private SshSession sshClient;

	private ByteQueue sendBuffer;
	private ByteQueue receiveBuffer;

	private int port;
	private String host;
	private ConnectionProperties properties;
	private ConnectionHolder listener;
	private int timeoutMillis;
	/**
	 * Monitor guarding the receive queue between onData and read; onData notifies it so that a
	 * waiting read wakes before its 20 ms poll ends.
	 */
	private Object lock = new Object();
	private ProxyConfig proxy;

	public SshSocketTransport(String host, int port,
			ConnectionProperties connectionProperties, ConnectionHolder listener)
	{
		this.host = host;
		this.port = port;
		this.properties = connectionProperties;
		this.listener = listener;
	}

	public void setProxy(ProxyConfig proxy)
	{
		this.proxy = proxy;
	}

	@Override
	public void connect() throws ConnectionException
	{
		try
		{
			// Fresh queues on each connect discard any bytes left from an earlier session.
			sendBuffer = new ByteQueue();
			receiveBuffer = new ByteQueue();

			sshClient = new SshSession(host, port);
			sshClient.setBlocking(true);
			// Incoming data is delivered to this object's onData, which fills receiveBuffer.
			sshClient.setDataHandler(this);
			if (proxy != null)
				sshClient.setProxy(proxy);
			if (listener != null)
				sshClient.setConnectionHolder(listener);

			int verbosity = Strings.parseInt(properties.getProperty("Verbosity"), 0);
			String sshServer = properties.getProperty("SSHServer");
			int sshPort = Strings.parseInt(properties.getProperty("SSHPort"), 22);
			String sshUser = properties.getProperty("SSHUser");
			String sshAuthMode = properties.getProperty("SSHAuthMode");
			String sshPassword = properties.getProperty("SSHPassword");
			String sshFpr = properties.getProperty("SSHServerFingerPrint");
			int sshClientCertType = Strings.parseCertType(properties
					.getProperty("SSHClientCertType"));
			String sshClientCert = properties.getProperty("SSHClientCert");
			String sshClientCertPassword = properties
					.getProperty("SSHClientCertPassword");
			String sshClientCertSubject = properties
					.getProperty("SSHClientCertSubject");
			String firewallServer = properties.getProperty("FirewallServer");
			int firewallPort = Strings.parseInt(properties.getProperty("FirewallPort"), 0);
			String firewallUser = properties.getProperty("FirewallUser");
			String firewallPassword = properties.getProperty("FirewallPassword");
			String firewallType = properties.getProperty("FirewallType");

			// Firewall settings apply only when FirewallServer is set. An unset or unmatched
			// FirewallType leaves the client's firewall type unchanged.
			if (!Strings.isNullOrEmpty(firewallServer))
			{
				sshClient.setFirewallHost(firewallServer);
				sshClient.setFirewallPort(firewallPort);
				if (!Strings.isNullOrEmpty(firewallUser))
				{
					sshClient.setFirewallUser(firewallUser);
					sshClient.setFirewallPassword(firewallPassword);
				}

				if (Strings.equalsIgnoreCase("none", firewallType))
					sshClient.setFirewallType(0);
				else if (Strings.equalsIgnoreCase("tunnel", firewallType))
					sshClient.setFirewallType(1);
				else if (Strings.equalsIgnoreCase("socks4", firewallType))
					sshClient.setFirewallType(2);
				else if (Strings.equalsIgnoreCase("socks5", firewallType))
					sshClient.setFirewallType(3);
			}

			// Timeout is read in seconds with a default of 30, giving 30000 ms for read's wait.
			timeoutMillis = Strings.parseInt(properties.getProperty("Timeout"), 30) * 1000;

			sshClient.setSshHost(sshServer);
			sshClient.setSshPort(sshPort);
			sshClient.setSshUser(sshUser);

			// The password is set only for an empty or Password auth mode. A client certificate is
			// set only when the mode is Public_Key and a certificate is given.
			if (Strings.isNullOrEmpty(sshAuthMode)
					|| Strings.equalsIgnoreCase("Password", sshAuthMode))
			{
				sshClient.setSshPassword(sshPassword);
			}

			sshClient.setServerFingerprint(sshFpr);

			if (verbosity >= 5)
				sshClient.config("LogSSHPackets=true");

			if (!Strings.isNullOrEmpty(sshClientCert)
					&& Strings.equalsIgnoreCase("Public_Key", sshAuthMode))
			{
				sshClient.setSshClientCert(sshClientCertType, sshClientCert,
						sshClientCertPassword, sshClientCertSubject);
			}

			if (!Strings.isNullOrEmpty(sshAuthMode))
			{
				sshClient.setSshAuthMode(sshAuthMode);
			}

			boolean useSsl = Strings.parseBoolean(properties.getProperty("UseSSL"), false);
			if (useSsl)
			{
				String sslCert = properties.getProperty("SSLCert");
				String sslClientCert = properties.getProperty("SSLClientCert");
				String sslClientCertSubject = properties
						.getProperty("SSLClientCertSubject");
				String sslClientCertPass = properties
						.getProperty("SSLClientCertPassword");
				int sslClientCertType = Strings.parseCertType(properties
						.getProperty("SSLClientCertType"));

				sshClient.setSslServerCert(sslCert);
				if (!Strings.isNullOrEmpty(sslClientCert))
					sshClient.setSslClientCert(sslClientCertType, sslClientCert,
							sslClientCertPass, sslClientCertSubject);

				if (verbosity >= 5)
					sshClient.enableSslLogging();

				sshClient.setSslStartMode("EXPLICIT");
			}

			if (properties.getValueCount("internalconfig") > 0)
			{
				int internalConfigCnt = properties.getValueCount("internalconfig");
				// Each internalconfig value is passed to config in index order, before the session
				// connects.
				for (int i = 0; i < internalConfigCnt; i++)
				{
					sshClient.config(properties.getProperty("internalconfig", i));
				}
			}

			sshClient.setForwarding(true);
			sshClient.connect();

			// SSL starts only after the SSH connection is up, in the explicit mode set above.
			if (useSsl)
			{
				sshClient.startSsl();
			}

		} catch (ColumnException e)
		{
			throw new ConnectionException(Strings.errorMessage(e));
		}

	}

	@Override
	public void close()
	{
		if (sshClient != null)
		{
			// Setting sshClient to null makes a second close do nothing.
			sshClient.disconnect();
			sshClient = null;
		}

	}

	@Override
	public int read(byte[] buffer, int offset, int length)
			throws ConnectionException
	{
		int availableLen = receiveBuffer.size();
		long timeEnd = System.currentTimeMillis() + timeoutMillis;
		// Polls every 20 ms until data is there or the timeout passes. If it passes with nothing
		// queued, bytesToRead is 0 and read returns 0.
		while (availableLen == 0 && timeEnd > System.currentTimeMillis())
		{
			synchronized (lock)
			{
				try
				{
					lock.wait(20);
				} catch (InterruptedException e)
				{
				}
				availableLen = receiveBuffer.size();
			}
		}

		synchronized (lock)
		{
			// Returns at most length bytes: with 100 queued and length 40, 40 are copied and
			// removed, and 60 stay for the next read.
			int bytesToRead = availableLen > length ? length : availableLen;
			System.arraycopy(receiveBuffer.getBytes(0, bytesToRead), 0, buffer,
					offset, bytesToRead);
			receiveBuffer.remove(0, bytesToRead);

			return bytesToRead;
		}
	}

	@Override
	public void write(byte[] buffer, int offset, int length)
			throws ConnectionException
	{
		try
		{
			// Nothing is sent here; the bytes wait in sendBuffer until flush.
			sendBuffer.append(buffer, offset, length);
		} catch (ColumnException e)
		{
			throw new ConnectionException(Strings.errorMessage(e));
		}
	}

	@Override
	public void flush() throws ConnectionException
	{
		try
		{
			byte[] sshData = sendBuffer.toByteArray();
			sshClient.send(sshData);
			// Clearing comes after send, so if send throws, the queued bytes remain in the buffer.
			sendBuffer.clear();
		} catch (Exception e)
		{
			String message = null;
			if (e instanceof CodedException)
			{
				message = e.getMessage();
			}

			ErrorInfo err = null;
			// A CodedException with one of these four messages is passed on as a Transport
			// ErrorInfo; any other failure is passed on as the original exception.
			if (message != null)
			{
				if (message.equals("Action impossible while not connected."))
				{
					err = new ErrorInfo("Transport", message);
				} else if (message.startsWith("System error: Connection timed out"))
				{
					err = new ErrorInfo("Transport", message);
				} else if (message.startsWith("System error: Connection reset"))
				{
					err = new ErrorInfo("Transport", message);
				} else if (message.startsWith("System error: Socket is closed"))
				{
					err = new ErrorInfo("Transport", message);
				}
			}

			throw new ConnectionException(Strings.errorMessage(e),
					err == null ? e : err);
		}
	}

	@Override
	public boolean onData(byte[] buffer, int offset, int length) throws Exception
	{
		synchronized (lock)
		{
			this.receiveBuffer.append(buffer, offset, length);
			// notify wakes one thread waiting in read's wait on lock.
			lock.notify();
		}
		return true;
	}

	@Override
	public boolean isConnected()
	{
		// False both before connect and after close, since sshClient is null in both cases.
		return sshClient != null && sshClient.isConnected();
	}

}
