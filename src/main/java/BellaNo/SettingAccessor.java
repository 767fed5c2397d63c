/*
 * Splits one "Name=value" entry at its first '=' and offers the value as text, boolean or int. An
 * entry with no '=' is a get request with an empty value.
 */
package BellaNo;

/**
 * One named setting from a "Name=value" config string; "Name" alone asks for the current value.
 */
public class SettingAccessor {
    private final String name;
    private final String value;
    private final boolean get;

    public SettingAccessor(String setting) {
        // Only the first '=' splits the entry, so "a=b=c" gives name "a" and value "b=c".
        int eq = setting.indexOf('=');
        get = eq < 0;
        // The name is trimmed, but the value keeps its spaces. The boolean and int readers trim it
        // themselves.
        name = (get ? setting : setting.substring(0, eq)).trim();
        value = get ? "" : setting.substring(eq + 1);
    }

    /** The name equals n, ignoring case. */
    public boolean matches(String n) {
        return name.equalsIgnoreCase(n);
    }

    public boolean isGet() {
        return get;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return value;
    }

    public String getValue() {
        return value;
    }

    public boolean getBoolean() {
        String v = value.trim();
        // Only "true" in any case, or "1", counts as true. "yes", "0" and an empty value all give
        // false.
        return v.equalsIgnoreCase("true") || v.equals("1");
    }

    public int getInt() {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            // The error names the setting, so "Port=abc" reports both Port and abc.
            throw new CipherException(202, "Invalid value for property " + name + ": " + value);
        }
    }
}
