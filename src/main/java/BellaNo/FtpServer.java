package BellaNo;

import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Connections created here are FtpConnection instances, and every relay method below is a no-op
 * unless the constructor found a CatalogEventListener.
 */
public class FtpServer extends TcpServer {

  /**
   * FTP control replies end lines with CRLF; createConnection hands this terminator to each
   * connection, and multi-line welcome replies use it between lines.
   */
  private String newLine = "\r\n";
  private String serverAddress = "";
  private String welcomeMessage = "IPWorks FTP Server 2022";
  private String localRootDir = "";
  private String remoteRootDir = "/";
  private boolean allowOverwrite = true;
  private boolean allowCompression = true;
  private boolean allowActiveMode = true;
  /**
   * The buffer sizes are 1 MiB in and 256 KiB out; they are copied into each connection when it is
   * created.
   */
  private int inBufferSize = 1048576;
  private int outBufferSize = 262144;
  private String portRange = "";
  /**
   * Holds the last port returned by nextPort; -1 means no port has been handed out yet.
   */
  private int lastPort = -1;
  /**
   * Holds FtpUser records, not live connections; findUser searches it.
   */
  private Vector users = new Vector();
  private String passiveModeAddress = "";
  private int fileTimeAge = 30;
  /**
   * Zero or less turns off the idle check in checkIdleConnections.
   */
  private int idleTimeout = 0;
  private boolean requireReuseSession = true;

  private CatalogEventListener listener = null;
  public void onStart(String[] args) {
	  
  }
  /**
   * Creates a new instance.
   */
  public FtpServer(Object target, Object listener) {
    super(target, listener);
   
    // Only the target is checked for the listener interface; the listener argument goes to the
    // superclass alone.
    if (target instanceof CatalogEventListener)
      this.listener = (CatalogEventListener) target;
    setLocalPort(21);
    serverType = 2;
  }

  /**Gets the FTP welcome message.
   * Gets the welcome message that the client will receive from this FTP server.
   */
  public String getWelcomeMessage() {return welcomeMessage;}

  /**Gets the root directory for remote file storage.
   * Gets the root directory for remote file storage.
   */
  public String getRemoteRootDir() {return remoteRootDir;}

  /**Whether to allow file overwrites.
   * Indicates whether the server should allow overwriting files.
   */
  public boolean isAllowOverwrite() {return allowOverwrite;}

  /**Whether to allow data compression.
   * Indicates whether the server should support data compression in a data transfer.
   */
  public boolean isAllowCompression() {return allowCompression;}

  /**Whether to allow active mode.
   * Indicates whether the server should allow active mode data connections.
   */
  public boolean isAllowActiveMode() {return allowActiveMode;}


  /**The range of ports that will be used for data connections in passive mode.
   */
  public String getPortRange() {return portRange;}

  /**Advances to the next port taken from the configured port range and returns it.
   */
  public int nextPort() {
    // Each call advances from the previous result, so the port state is shared by all connections
    // of this server.
    lastPort = nextPortInRange(portRange, lastPort);
    return lastPort;
  }

  /**Gets the address used for passive mode data connections. */
  public String getPassiveModeAddress() {return passiveModeAddress;}

  /**The length of time in seconds before the connection will time out.
   * This setting can be used to limit the length of time an FTP connection can be idle. When the
   * limit is reached the client is disconnected.
   */
  @Override
  public int getIdleTimeout() {return idleTimeout;}

  /**Gets the IncludeFiletimeAge setting.
   */
  public int getFileTimeAge() {return fileTimeAge;}

  /**Sets the IncludeFiletimeAge setting.
   */
  public void setFileTimeAge(int fileTimeAge) {this.fileTimeAge = fileTimeAge;}

  /**Specifies the welcome message that will be sent to clients when they connect.
   * By default this is "IPWorks FTP Server 2022", but can be set to any valid
   * string. The 220 prefix is added automatically and should not be included in the WelcomeMessage.
   */
  public void setWelcomeMessage(String welcomeMessage) {this.welcomeMessage = welcomeMessage;}

  /**Indicates whether the server should allow overwriting files.
   * Indicates whether the server should allow overwriting files.
   */
  public void setAllowOverwrite(boolean allowOverwrite) {this.allowOverwrite = allowOverwrite;}

  /**Indicates whether the server should support data compression in a data transfer.
   * Indicates whether the server should support data compression in a data transfer.
   */
  public void setAllowCompression(boolean allowCompression) {this.allowCompression = allowCompression;}

  /**Indicates whether the server should support active mode data connections.
   * Indicates whether the server should support active mode data connections.
   */
  public void setAllowActiveMode(boolean allowActiveMode) {this.allowActiveMode = allowActiveMode;}

  /**The range of ports that will be used for data connections in passive mode.
   */
  public void setPortRange(String portRange) {this.portRange = portRange;}

  /**Sets the address used for passive mode data connections. */
  public void setPassiveModeAddress(String address) { 
    passiveModeAddress = address; 
  }

  /**The length of time in seconds before the connection will time out.
   * This setting can be used to limit the length of time an FTP connection can be idle. When the
   * limit is reached the client is disconnected.
   */
  @Override
  public void setIdleTimeout(int idleTimeout) {this.idleTimeout = idleTimeout;}

  /**
   * Gets the server address.
   */
  public String getServerAddress() {return serverAddress;}

  @Override
  public void setDefaultTimeout(int t) {
    // Only negative values are rejected; zero passes the check.
    if (t < 0)
      throw new CipherException(202, "DefaultTimeout must be a positive value.");
    super.setDefaultTimeout(t);
  }

  /**Disconnects an FTP client.
   * This method closes the underlying connection to a client.
   *
   * @param connId Connection ID of the client.
   */
  public void disconnect(String connId) {
    FtpConnection conn = getConnection(connId);
    // An unknown or already removed ID is reported as error 202 rather than ignored.
    if (conn == null)
       throw new CipherException(202, "The FTP connection \"" + connId + "\" does not exist.");
    conn.close();
  }

  @Override
  public void checkIdleConnections() throws CipherException {
    if (idleTimeout > 0) {
      // The table is cloned so that the disconnects below do not change the collection being
      // enumerated.
      KeyEnumeration e = NetUtil.keysOf((Hashtable)connectionTable.clone());
      long curr = System.currentTimeMillis();
      // Seconds to milliseconds, for example 30 becomes 30000.
      long timeout = idleTimeout * 1000;
      // Idle IDs are collected first and disconnected in a second pass, so no connection is closed
      // during the enumeration.
      Vector ids = new Vector();
      while (e.hasMore()) {
        String connId = e.next().toString();
        FtpConnection conn = getConnection(connId);
        if (conn != null && curr - conn.getLastActivity() > timeout) {
          ids.add(connId);
        }
      }
      for (int i = 0; i < ids.size(); ++i) {
        String connId = (String) ids.get(i);
        logInfo(connId, "The FTP connection '" + connId + "' has been idle for '" + idleTimeout + "' seconds and will be disconnected.");
        disconnect(connId);
      }
    }
    // The base check always runs, even when the FTP idle timeout is off.
    super.checkIdleConnections();
  }

  public boolean logon(FtpConnection conn, String user, String password) {
    // Single-element arrays act as out-parameters that the authentication listener may overwrite.
    boolean auth[] = {false};
    FtpUser u = null;
    FtpUser preUser = findUser(user);
    if (preUser != null) {
      // The setters below act on the object returned by copy(), not on the stored entry.
      u = preUser.copy();
      auth[0] = preUser.getPassword().equals(password);
    }
    else
      u = new FtpUser(user, password, localRootDir, "", 65535);
    // Empty per-user directories fall back to the server-wide defaults.
    if (StringUtil.isEmpty(u.getRootDir()))
      u.setRootDir(localRootDir);
    if (StringUtil.isEmpty(u.getRemoteRootDir()))
      u.setRemoteRootDir(remoteRootDir);
    u.setServer(this);
    // The user is attached before the listener runs and is detached again if authentication fails.
    conn.setUser(u);
    String newRootDir[] = {u.getRootDir()};
    String newRemoteRootDir[] = {u.getRemoteRootDir()};
    relayAuthentication(conn.getConnectionId(), conn.getHost(), conn.getPort(), user, password, newRootDir, newRemoteRootDir, auth);
    if (auth[0]) {
      // An empty string from the listener keeps the current directory.
      if (!StringUtil.isEmpty(newRootDir[0]))
        u.setRootDir(newRootDir[0]);
      if (!StringUtil.isEmpty(newRemoteRootDir[0]))
        u.setRemoteRootDir(newRemoteRootDir[0]);
      logInfo(conn.getConnectionId(), "Set the root directory to \"" + u.getRootDir() + "\".");
      logInfo(conn.getConnectionId(), "User " + u.getUserName() + " logged on from IP address " + conn.getRemoteAddress() + ".");
    }
    else
      conn.setUser(null);
    return auth[0];
  }

  @Override
  protected TcpConnection createConnection(Socket socket, String desc) {
    FtpConnection conn = new FtpConnection(this, socket, serverContext, desc);
    // These values are read once here, so later configuration changes affect only connections
    // accepted afterwards.
    conn.setProtocolOptions(getProtocolOptions());
    conn.lineTerminator = newLine;
    conn.setHost(NetUtil.hostOf(socket));
    conn.setPort(NetUtil.portOf(socket));
    conn.setSocketOptions(getSocketOptions());
    conn.setInBufferSize(inBufferSize);
    conn.setOutBufferSize(outBufferSize);
    conn.setTimeout(getConnectionTimeout());
    conn.setSslContext(getSslContext());
    conn.setDescription(desc);
    conn.setSettings(connectionSettings);
    conn.setRequireReuseSession(requireReuseSession);
    return conn;
  }

  @Override
  protected void dispatchEvent(String connId, int status, boolean[] isLast) {
    relayEvent(connId, status, isLast);
  }

  @Override
  protected void onReply(String connId, int code, String description) {
    FtpConnection conn = getConnection(connId);
    // The listener is notified for every reply, before the code check.
    relayConnected(conn.getConnectionId());
    // The welcome message is sent only for code 0 on a connection that is still open.
    if (code != 0 || conn.isClosed())
      return;
    // a multi-line welcome message is sent as a 220 continuation reply
    if (welcomeMessage.contains("\r") || welcomeMessage.contains("\n")) {
      // CRLF and lone CR are normalised to LF before splitting, so all three line endings give the
      // same lines.
      String lines[] = StringUtil.split(welcomeMessage.replace("\r\n", "\n").replace('\r', '\n'), "\n", false, true);
      String msg = "";
      for (int i = 0; i < lines.length - 1; ++i)
        msg += "220-" + lines[i] + newLine;
      msg += "220 " + lines[lines.length - 1];
      // The code is passed as -1 because each line already carries its own 220 prefix.
      conn.sendReply(-1, msg);
    }
    else
      conn.sendReply(220, welcomeMessage);
  }

  @Override
  protected void onDisconnect(String connId, int statusCode, String description) {
    FtpConnection conn = getConnection(connId);
    // The log line names the user only if the connection had logged on.
    logInfo(conn.getConnectionId(), (conn.getUser() == null ?
      "TCP client disconnected. IP address " :
      "User " + conn.getUser().getUserName() + " logged off. IP address ") +
      conn.getRemoteAddress() + ".");
    relayDisconnected(conn.getConnectionId());
  }

  @Override
  protected String configure(ConfigEntry propertyData) throws CipherException {
    if (propertyData.matches("DefaultDIInBufferSize")) {
      if (propertyData.isQuery())
        return inBufferSize + "";
      else
        inBufferSize = propertyData.intValue();
    }
    else if (propertyData.matches("DefaultDIOutBufferSize")) {
      if (propertyData.isQuery())
        return outBufferSize + "";
      else
        outBufferSize = propertyData.intValue();
    }
    else if (propertyData.matches("DefaultRemoteRootDir")) {
      if (propertyData.isQuery())
        return getRemoteRootDir();
      else
        remoteRootDir = propertyData.stringValue();
    }
    else if (propertyData.matches("RemoteRootDir")) {
      // This key applies to one connection chosen by the entry's target; it is ignored when that
      // connection is unknown or not logged on.
      FtpConnection conn = getConnection(propertyData.getTarget());
      if (conn != null && conn.getUser() != null) {
        if (propertyData.isQuery())
          return conn.getUser().getRemoteRootDir();
        else
          conn.getUser().setRemoteRootDir(propertyData.stringValue());
      }
    }
    else if (propertyData.matches("AllowActiveMode")) {
      if (propertyData.isQuery())
        return isAllowActiveMode() ? "True" : "False";
      else
        setAllowActiveMode(propertyData.booleanValue());
    }
    else if (propertyData.matches("AllowOverwrite")) {
      if (propertyData.isQuery())
        return isAllowOverwrite() ? "True" : "False";
      else
        setAllowOverwrite(propertyData.booleanValue());
    }
    else if (propertyData.matches("AllowCompression")) {
      if (propertyData.isQuery())
        return isAllowCompression() ? "True" : "False";
      else
        setAllowCompression(propertyData.booleanValue());
    }
    else if (propertyData.matches("WelcomeMessage")) {
      if (propertyData.isQuery())
        return getWelcomeMessage();
      else
        setWelcomeMessage(propertyData.stringValue());
    }
    else if (propertyData.matches("ConnectionBacklog")) {
      if (propertyData.isQuery())
        return getConnectionBacklog() + "";
      else
        setConnectionBacklog(propertyData.intValue());
    }
    else if (propertyData.matches("DefaultConnectionTimeout")) {
      if (propertyData.isQuery())
        return getConnectionTimeout() + "";
      else
        setConnectionTimeout(propertyData.intValue());
    }
    else if (propertyData.matches("IncludeFiletimeAge")) {
      if (propertyData.isQuery())
        return getFileTimeAge()+ "";
      else
        setFileTimeAge(propertyData.intValue());
    }
    else if (propertyData.matches("DIPortRange") || propertyData.matches("PassiveModePortRange")) {
      if (propertyData.isQuery())
        return getPortRange();
      else
        setPortRange(propertyData.stringValue());
    }
    else if (propertyData.matches("PassiveModeAddress")) {
      if (propertyData.isQuery())
        return getPassiveModeAddress();
      else
        setPassiveModeAddress(propertyData.stringValue());
    }
    else if (propertyData.matches("RequireReusePISSLSessionInDI")) {
      if (propertyData.isQuery())
        return  requireReuseSession + "";
      else
        requireReuseSession = propertyData.booleanValue();
    }
    else
      return super.configure(propertyData);
    return "";
  }

  private FtpConnection getConnection(String connId) {
    // Returns null for an unknown ID; callers other than disconnect and configure use the result
    // without a null check.
    return (FtpConnection) findConnection(connId);
  }

  public FtpUser findUser(String user) {
    // Returns the first record whose name matches exactly and case-sensitively, or null if none
    // does.
    for (int i = 0; i < users.size(); ++i) {
      FtpUser u = (FtpUser) users.get(i);
      if (u.getUserName().equals(user))
        return u;
    }
    return null;
  }

  /**
   * Logs miscellaneous information.
   *
   * @param message The message to log.
   */
  private void logInfo(String connId, String message) {
    // Nothing is relayed when the log level is below 1.
    if (getLogLevel() >= 1) {
      relayLog(connId, 1, message, "Info");
    }
  }

  @Override
  protected void onInfo(String connId, int code, String message) {
    if (listener != null)
      listener.notifyCatalogEvent(connId, code, message);
  }

  /**
   * The relay methods only forward to the listener; array parameters let the listener hand values
   * back to the caller.
   */
  public void relayLog(String connId, int logLevel, String message, String logType) {
    if (listener != null)
      listener.notifySchemaEvent(connId, logLevel, message, logType);
  }

  public void relayWarning(String connId, int warningLevel, String message) {
    if (listener != null)
      listener.notifyIndexEvent(connId, warningLevel, message);
  }

  public void relayCommandLine(String connId, String verb, String arg, String reply[]) {
    if (listener != null)
      listener.notifyProcedureEvent(connId, verb, arg, reply);
  }

  public void relayTransfer(String connId, String direction, String remoteFile, boolean passive, int streamId[], String localFile[]) {
    if (listener != null)
      listener.notifyTableEvent(connId, direction, remoteFile, passive, streamId, localFile);
  }

  public void relayListing(String connId, String path, boolean passive, int error[], String text[]) {
    if (listener != null)
      listener.notifyColumnEvent(connId, path, passive, error, text);
  }

  public void relayUpload(String connId, String path, String verb, boolean passive, String localFile[], String remoteFile[], int error[], String text[]) {
    if (listener != null)
      listener.notifyForeignKeyEvent(connId, path, verb, passive, localFile, remoteFile, error, text);
  }

  public void relayCommand(String connId, String file, boolean passive, int streamId[], String remoteCommand[]) {
    if (listener != null)
      listener.notifyViewEvent(connId, file, passive, streamId, remoteCommand);
  }

  public void relayDelete(String connId, String path, boolean passive, int error[], String text[]) {
    if (listener != null)
      listener.notifyUniqueEvent(connId, path, passive, error, text);
  }

  public void relayDownload(String connId, String path, long fileSize, boolean passive, String localFile[], int error[], String text[]) {
    if (listener != null)
      listener.notifyPrivilegeEvent(connId, path, fileSize, passive, localFile, error, text);
  }

  public void relayRename(String connId, String fromPath, boolean passive, String toPath[], int error[], String text[]) {
    if (listener != null)
      listener.notifyFunctionEvent(connId, fromPath, passive, toPath, error, text);
  }

  public void relayFileInfo(String connId, String path, boolean isDir, String name[], int streamId[], String contents[]) {
    if (listener != null)
      listener.notifyStatisticsEvent(connId, path, isDir, name, streamId, contents);
  }

  public void relayDirectory(String connId, String path, String verb, boolean isDir, int error[], String text[]) {
    if (listener != null)
      listener.notifyKeyEvent(connId, path, verb, isDir, error, text);
  }

  public void relayTransferStats(String connId, String path, long byteCount, boolean isText, boolean ok, boolean download, String verb[], int statusCode[], String description[]) {
    if (listener != null)
      listener.notifyRowIdEvent(connId, path, byteCount, isText, ok, download, verb, statusCode, description);
  }

  public void relayAuthentication(String connId, String host, int port, String user, String password, String rootDir[], String remoteRootDir[], boolean accept[]) {
    if (listener != null)
      listener.notifyTypeEvent(connId, host, port, user, password, rootDir, remoteRootDir, accept);
  }

  public void relayConnected(String connId) {
    if (listener != null)
      listener.notifyStart(connId);
  }

  public void relayDisconnected(String connId) {
    if (listener != null)
      listener.notifyEnd(connId);
  }

  public void relayEvent(String connId, int eventNumber, boolean[] ret) {
    if (listener != null)
      listener.notifyFlags(connId, eventNumber, ret);
  }

  public void relayCode(String connId, String code, int message) {
    if (listener != null)
      listener.notifyCount(connId, code, message);
  }

  public void relayData(String connId, String command, int responseStatus, long dataBufferSize, byte[] dataBuffer) {
    if (listener != null)
      listener.notifyBlob(connId, command, responseStatus, dataBufferSize, dataBuffer);
  }

  public void relayProgress(String connId, String direction, int progressType, int currentSize, String message) {
    if (listener != null)
      listener.notifyDetail(connId, direction, progressType, currentSize, message);
  }
}
