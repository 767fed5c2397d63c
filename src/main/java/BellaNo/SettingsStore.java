package BellaNo;

/**
 * Holds a component's stored settings.
 */
public class SettingsStore {
}
