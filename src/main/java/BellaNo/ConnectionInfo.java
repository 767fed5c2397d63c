package BellaNo;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The connection properties of a data source (Driver, URL, User, Password and the source's own
 * settings). Names match in any letter case.
 */
public class ConnectionInfo {
    private final TreeMap<String, String> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final ConnectionHolder holder = new ConnectionHolder() {
    };

    public ConnectionInfo() {
    }

    /** Takes the host, user, password and "name=value" properties of the settings. */
    public ConnectionInfo(ConnectionSettings settings) {
        for (String name : settings.getPropertyNames()) {
            setProperty(name, settings.getPropertyValue(name));
        }
        if (settings.getHost() != null) setProperty("Server", settings.getHost());
        if (settings.getUserName() != null) setProperty("User", settings.getUserName());
        if (settings.getPassword() != null) setProperty("Password", settings.getPassword());
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        if (value == null) properties.remove(name);
        else properties.put(name, value);
    }

    /** A copy of all properties. */
    public HashMap<String, String> toMap() {
        return new HashMap<>(properties);
    }

    /** Where the connection's log lines go. */
    public ConnectionHolder getHolder() {
        return holder;
    }

    /** Where the data source logs: log(level, source, message). */
    public ConnectionHolder getLogger() {
        return holder;
    }

    /** The same properties as a ConnectionSettings, for dialects built from one. */
    public ConnectionSettings toSettings() {
        java.util.List<String> list = new java.util.ArrayList<>();
        for (Map.Entry<String, String> e : properties.entrySet()) list.add(e.getKey() + "=" + e.getValue());
        return new ConnectionSettings(getProperty("Server"), getProperty("User"), null, null, getProperty("Password"), list);
    }
}
