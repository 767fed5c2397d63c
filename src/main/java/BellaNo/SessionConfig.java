package BellaNo;

/**
 * Session settings read from the connection properties when a data context is configured:
 * Server, Port, HTTPPath, UseSSL, user, password, AuthScheme, FetchSize (rows per page), MaxRows
 * (-1 for all), Timeout (seconds, kept as milliseconds), BatchSize (characters of buffered batch
 * rows), MaximumColumnSize (the size string columns report) and QueryPassthrough.
 */
public class SessionConfig {
    public String server;
    public String httpPath;
    public String user;
    public String password;
    public String authScheme;
    public int port;
    public int protocolVersion = ProtocolVersion.SPARK_CLI_SERVICE_PROTOCOL_V6.getValue();
    public int fetchSize;
    public int maxRows;
    public int queryTimeout;
    public int batchSize;
    public int maxColumnSize;
    public boolean useSsl;
    public boolean queryPassthrough;

    public SessionConfig(ConnectionInfo info) {
        server = info.getProperty("Server");
        httpPath = Strings.valueOrDefault(info.getProperty("HTTPPath"), "");
        user = info.getProperty("user");
        password = info.getProperty("password");
        authScheme = info.getProperty("AuthScheme");
        port = Strings.parseInt(info.getProperty("Port"), 443);
        fetchSize = Strings.parseInt(info.getProperty("FetchSize"), 10000);
        maxRows = Strings.parseInt(info.getProperty("MaxRows"), -1);
        queryTimeout = Strings.parseInt(info.getProperty("Timeout"), 0) * 1000;
        batchSize = Strings.parseInt(info.getProperty("BatchSize"), 1048576);
        maxColumnSize = Strings.parseInt(info.getProperty("MaximumColumnSize"), 1048576);
        useSsl = Strings.parseBoolean(info.getProperty("UseSSL"), true);
        queryPassthrough = Strings.parseBoolean(info.getProperty("QueryPassthrough"), false);
    }
}
