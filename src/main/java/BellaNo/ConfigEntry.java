package BellaNo;

/**
 * A setting of a server component: "Name=value", "Name" alone to read it, and "Name[id]" for
 * the connection with that id.
 */
public class ConfigEntry extends SettingAccessor {
    private final String target;

    public ConfigEntry(String setting) {
        super(withoutTarget(setting));
        int open = setting.indexOf('[');
        int eq = setting.indexOf('=');
        int close = setting.indexOf(']');
        boolean targeted = open >= 0 && close > open && (eq < 0 || open < eq);
        target = targeted ? setting.substring(open + 1, close) : null;
    }

    private static String withoutTarget(String setting) {
        int open = setting.indexOf('[');
        int eq = setting.indexOf('=');
        int close = setting.indexOf(']');
        if (open < 0 || close < open || (eq >= 0 && open > eq)) return setting;
        return setting.substring(0, open) + setting.substring(close + 1);
    }

    /** The id between the brackets, or null. */
    public String getTarget() {
        return target;
    }

    public boolean isQuery() {
        return isGet();
    }

    public int intValue() {
        return getInt();
    }

    public String stringValue() {
        return getValue();
    }

    public boolean booleanValue() {
        return getBoolean();
    }
}
