package BellaNo;

/**
 * One configuration request: a setting name and, for a write, its value (null for a read).
 */
public class OptionKey {
    private final String name;
    private final String value;

    public OptionKey(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public boolean has(String setting) {
        return name != null && name.equalsIgnoreCase(setting);
    }

    public boolean isRead() {
        return value == null;
    }

    public boolean getBooleanValue() {
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
