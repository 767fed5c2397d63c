package BellaNo;

/**
 * Base of the logging components: the log level, "%Name%" variables and "Name[=value]" settings.
 */
public class LoggerBase {
    public static final byte[] EMPTY_BYTES = new byte[0];

    private int logLevel = 1;

    public LoggerBase(Object context) {
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    /** Appends the value of variable name and returns true, or returns false for an unknown name. */
    public boolean appendVariable(StringBuffer buffer, String name) {
        return false;
    }

    /** "Name=value" sets a setting; "Name" returns its value. */
    public String config(String setting) throws SqlException {
        return handleConfig(new SettingAccessor(setting));
    }

    protected String handleConfig(SettingAccessor setting) throws SqlException {
        throw new SqlException("Unknown configuration setting \"" + setting.getName() + "\".");
    }
}
