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

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** Keys are the same setting when their names match in any letter case. */
    @Override
    public boolean equals(Object o) {
        return o instanceof OptionKey && name != null && name.equalsIgnoreCase(((OptionKey) o).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.toLowerCase(java.util.Locale.ROOT).hashCode();
    }
}
