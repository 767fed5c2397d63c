package BellaNo;

/**
 * A transfer component's setting; the same as a SettingAccessor.
 */
public class PropertyName extends SettingAccessor {
    public PropertyName(String setting) {
        super(setting);
    }
}
