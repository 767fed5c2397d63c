/*
 * Mutable holder for connection settings: an enabled flag, which starts false, plus host, user and
 * database names and two string arrays, each exposed by a plain getter and setter.
 */
package BellaNo;

public class ConnectionSettings3 {
    private boolean enabled = false;
    private String hostName;
    private String userName;
    private String databaseName;
    private String[] keys;
    private String[] values;

    public ConnectionSettings3() {
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getHostName() {
        return this.hostName;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getDatabaseName() {
        return this.databaseName;
    }

    public String[] getKeys() {
        return this.keys;
    }

    public String[] getValues() {
        return this.values;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    /**
     * The array is stored by reference, not copied. Later changes the caller makes to it show
     * through getKeys, and the same holds for setValues.
     */
    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    public void setValues(String[] values) {
        this.values = values;
    }
}
