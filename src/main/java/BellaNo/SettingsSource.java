/*
 * Declares a settings holder's contract: an integer value, named integer assignment, range fill of
 * flags, and enabled, visible, read-only, validity, title, name state.
 */
package BellaNo;

interface SettingsSource {
    int getIntValue();

    void setNamedValue(String name, int value);

    void fill(int from, int to, boolean[] flags);

    boolean isEnabled();

    boolean isVisible();

    void setVisible(boolean visible);

    boolean isReadOnly();

    boolean isValid();

    void setEnabled(boolean enabled);

    void setTitle(String title);

    String getName();

    void setName(String name);
}
