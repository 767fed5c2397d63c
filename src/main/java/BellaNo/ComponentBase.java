package BellaNo;

/**
 * Base of the components built as (parent, listener) that take "Name=value" settings through
 * config; a subclass handles its names in handleSetting(SettingAccessor) and passes the rest up.
 */
public class ComponentBase {
    protected final Object parent;
    protected final Object listener;

    public ComponentBase(Object parent, Object listener) {
        this.parent = parent;
        this.listener = listener;
    }

    /** Sets "Name=value" and returns ""; "Name" alone returns the current value. */
    public String config(String setting) {
        return handleSetting(new SettingAccessor(setting));
    }

    protected String handleSetting(SettingAccessor sa) throws CipherException {
        throw new CipherException(202, "Unknown config property name \"" + sa.getName() + "\".");
    }
}
